/*
 * Declares the one-method mapping that MappingCollector applies to each value.
 */
package transforms

/**
 * Maps one value of a flow to the value sent downstream.
 */
fun interface Transform {
    fun map(value: Any?): Any?
}
