package results

/**
 * A profile-install result: its code and data.
 */
class ProfileResult(@JvmField val code: Int, @JvmField val data: Any?)
