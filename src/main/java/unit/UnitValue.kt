/*
 * Exposes Kotlin's Unit object through an INSTANCE getter.
 */
package unit

object UnitValue {
    val INSTANCE: Unit
        get() = Unit
}
