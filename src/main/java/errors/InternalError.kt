package errors

/**
 * An exception carrying an error code, such as "INTERNAL_ERROR".
 */
class InternalError(@JvmField val code: String, message: String?) : Exception(message)
