package fleet.supervisor.api

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import fleet.frontend.actions.SUPERVISOR_TAG
import noria.model.ActionBuilder

/**
 * The default is null, so readers must handle the case where no ship host is provided.
 */
val LocalShipHost: ProvidableCompositionLocal<ShipHostEntity?> = staticCompositionLocalOf<ShipHostEntity?> { null }

/**
 * Tags the action and requires isSupervisorShip to be present.
 */
fun ActionBuilder.requireSupervisor() {
  tags(SUPERVISOR_TAG)
  required(WelcomeScreenDataKeys.isSupervisorShip)
}
