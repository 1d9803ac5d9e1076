/*
 * Offers one shared ApiAvailability through the INSTANCE field.
 */
package availability

class ApiAvailability {
    companion object {
        @JvmField
        val INSTANCE = ApiAvailability()
    }
}
