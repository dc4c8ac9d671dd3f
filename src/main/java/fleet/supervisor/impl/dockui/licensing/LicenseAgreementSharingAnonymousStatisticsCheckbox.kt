/*
 * A stateless function object whose every call returns true.
 */
package fleet.supervisor.impl.dockui.licensing

internal data object LicenseAgreementSharingAnonymousStatisticsCheckbox : () -> Boolean {
  override fun invoke(): Boolean = true
}
