package fleet.supervisor.impl.dockui.licensing

import fleet.supervisor.impl.dockui.DockWindowResult

/**
 * Initial value of the window result cell.
 */
internal data object LicenseAgreementWindowResultCell : () -> DockWindowResult {
  /**
   * Every call returns the same INITIAL value, independent of earlier windows.
   */
  override fun invoke(): DockWindowResult = DockWindowResult.INITIAL
}
