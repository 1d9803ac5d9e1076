/*
 * Names the platform ActionMode type that the window delegate's actionMode field holds.
 */
package actionmode

typealias ActionModeBase = android.view.ActionMode
