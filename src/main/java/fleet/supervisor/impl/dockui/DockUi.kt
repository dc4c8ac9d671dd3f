/*
 * This file defines the dock's dialog contract and the names and results the dock windows share.
 * Each `DockUi` call suspends until the user answers. A dock window records the answer as a
 * `DockWindowResult`: `INITIAL` until then, `PROCEED` on confirm, and `EXIT` on exit or close. The
 * pending-ship classes pair their data with a `CompletableDeferred` that carries the answer.
 */
package fleet.supervisor.impl.dockui

import androidx.compose.ui.Modifier
import fleet.dock.api.ShipDescriptor
import fleet.dock.api.ShipId
import kotlinx.coroutines.CompletableDeferred
import noria.model.ActionId

/** The launcher's dialogs; each call shows its window and returns once the user has answered it. */
interface DockUi {
  suspend fun showLicenseAgreement(): Boolean
  suspend fun processUnverifiedShipDescriptor(shipDescriptor: ShipDescriptor): Boolean
  suspend fun handleExpiredShipDescriptor(shipId: ShipId, shipDescriptor: ShipDescriptor)
  suspend fun handleIncompatibleShipDescriptor(shipId: ShipId, currentApiVersion: String, requiredApiVersion: String)
}

enum class DockWindowResult { INITIAL, PROCEED, EXIT }

enum class DockActionOwner {
  LicenseAgreementDialog, ChooseYourRegionDialog, VerificationFailedDialog, ExpiredShipDialog, IncompatibleShipDialog;

  /**
   * Owner ids are prefixed, so `LicenseAgreementDialog` becomes `Dock.LicenseAgreementDialog`.
   */
  val id: String get() = "Dock.$name"
}

enum class DockActionId {
  Exit, ConfirmDialog, FocusNextControl, FocusPreviousControl;

  val id: ActionId = ActionId("Dock.$name")
}

class UnverifiedShip(val shipDescriptor: ShipDescriptor, val deferred: CompletableDeferred<DockWindowResult>)

class ExpiredShip(val shipDescriptor: ShipDescriptor, val deferred: CompletableDeferred<Unit>)

class IncompatibleShip(val currentApiVersion: String, val requiredApiVersion: String, val deferred: CompletableDeferred<Unit>)

/**
 * This applies `block` only when `value` is non-null; a null value leaves the modifier unchanged.
 */
inline fun <T : Any> Modifier.letIfNotNull(value: T?, block: Modifier.(T) -> Modifier): Modifier = if (value != null) block(value) else this
