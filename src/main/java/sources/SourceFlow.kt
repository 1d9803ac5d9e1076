/*
 * Names DataFlow as a source flow; it is the same type under another name.
 */
package sources

typealias SourceFlow = flow.DataFlow
