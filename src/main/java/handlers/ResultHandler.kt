/*
 * Declares a callback whose only argument is a Void, which can only be null.
 */
package handlers

interface ResultHandler {
    fun onResult(p0: Void?)
}
