/*
 * Shows the dock windows that tell the user a remote workspace cannot be used: one for an API
 * version mismatch and one listing expired versions. Each view keeps a window-result cell that
 * starts at INITIAL and is handed to dockWindow. The Close button in shipMessage sets that cell to
 * EXIT. On the next composition the view sees a result other than INITIAL and completes the
 * deferreds its callers wait on.
 */
package fleet.supervisor.impl.dockui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.PrimaryButton
import fleet.compose.theme.components.UiText
import kotlinx.collections.immutable.PersistentSet
import noria.NoriaContext
import noria.StateCell
import noria.set
import noria.state
import noria.windowManagement.api.Size

@Composable
internal fun NoriaContext.incompatibleShipView(incompatibleShip: IncompatibleShip) {
  val windowResultCell = state { DockWindowResult.INITIAL }
  // This check runs on every composition. Calling complete again on a deferred that is already
  // completed does nothing, so repeated passes are harmless.
  if (read(windowResultCell) != DockWindowResult.INITIAL) {
    incompatibleShip.deferred.complete(Unit)
  }
  dockWindow(
    title = "Incompatible Workspace",
    initialSize = Size(480f, 220f),
    actionOwner = DockActionOwner.IncompatibleShipDialog,
    dockWindowResult = windowResultCell,
  ) {
    shipMessage(windowResultCell, listOf(
      "The remote workspace is not compatible with this version of the app.",
      "Current API version: ${incompatibleShip.currentApiVersion}",
      "Required API version: ${incompatibleShip.requiredApiVersion}",
    ))
  }
}

/** One window for all expired ships; closing it answers every one of them. */
@Composable
internal fun NoriaContext.expiredShipView(expiredShips: PersistentSet<ExpiredShip>) {
  val windowResultCell = state { DockWindowResult.INITIAL }
  // Whatever the result, every ship in the set is answered at once; none is handled alone.
  if (read(windowResultCell) != DockWindowResult.INITIAL) {
    expiredShips.forEach { it.deferred.complete(Unit) }
  }
  dockWindow(
    title = "Workspace Expired",
    initialSize = Size(480f, 220f),
    actionOwner = DockActionOwner.ExpiredShipDialog,
    dockWindowResult = windowResultCell,
  ) {
    // There is one header line, then one line per ship in the set's order. For example, two
    // expired ships give three lines.
    shipMessage(windowResultCell, listOf("These versions of the remote workspace have expired:") +
      expiredShips.map { "Version ${it.shipDescriptor.version.version}" })
  }
}

@Composable
private fun NoriaContext.shipMessage(windowResultCell: StateCell<DockWindowResult>, lines: List<String>) {
  // Any result leaves the cell non-INITIAL, so both callers treat Close the same way.
  Column(modifier = Modifier.fillMaxWidth().padding(all = 20.dp)) {
    lines.forEach { UiText(it) }
    Spacer(Modifier.height(20.dp))
    Row {
      // The weighted spacer takes all free width, which pushes the Close button to the row's right
      // end.
      Spacer(Modifier.weight(1f))
      PrimaryButton(text = "Close") { windowResultCell.set(DockWindowResult.EXIT) }
    }
  }
}
