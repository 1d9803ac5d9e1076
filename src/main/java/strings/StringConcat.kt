/*
 * Joins strings; a null argument appears as the text null, so concat(null, "b") gives "nullb".
 */
package strings

object StringConcat {
    @JvmStatic
    fun concat(a: String?, b: String?): String = a + b

    @JvmStatic
    fun concat3(a: String?, b: String?, c: String?): String = a + b + c
}
