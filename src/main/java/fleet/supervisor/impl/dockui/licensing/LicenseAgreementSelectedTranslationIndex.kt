/*
 * A stateless function object whose every call returns index zero.
 */
package fleet.supervisor.impl.dockui.licensing

internal data object LicenseAgreementSelectedTranslationIndex : () -> Int {
  override fun invoke(): Int = 0
}
