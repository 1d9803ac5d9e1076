package support

/** The callback id a sign-in client reports under. */
class MultiCallback(@JvmField val id: Int)
