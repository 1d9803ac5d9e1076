/*
 * Names the platform InputConnection, used here to group edits into a batch.
 */
package input

typealias EditBatch = android.view.inputmethod.InputConnection
