/*
 * Declares the callbacks that receive a profile installer's diagnostics and results.
 */
package profile

/**
 * Receives profile-install diagnostics and results.
 */
interface DiagnosticsListener {
    fun onDiagnostic()

    fun onInstallResult(p0: Int, p1: Any?)
}
