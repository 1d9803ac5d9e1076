/*
 * Links a phone verification listener to the source whose handler gets the outcome.
 */
package phone

/** Where a phone verification was started from: handler receives its outcome. */
class PhoneVerificationSource(@JvmField val handler: Any)

class PhoneVerificationListener(@JvmField val source: PhoneVerificationSource)
