/*
 * Declares a callback that takes one value of any type.
 */
package function

interface ResultConsumer {
    fun accept(p0: Any?)
}
