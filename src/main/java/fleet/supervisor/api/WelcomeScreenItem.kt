package fleet.supervisor.api

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.frontend.actions.SUPERVISOR_TAG
import noria.NoriaContext
import noria.model.ActionBuilder
import noria.model.ThemeKey

/**
 * The default is null, so readers must handle the case where no ship host is provided.
 */
val localShipHost: ProvidableCompositionLocal<ShipHostEntity?> = staticCompositionLocalOf<ShipHostEntity?> { null }

/**
 * Tags the action and requires isSupervisorShip to be present.
 */
fun ActionBuilder<*>.requireSupervisor() {
  tags(SUPERVISOR_TAG)
  required(WelcomeScreenDataKeys.isSupervisorShip)
}

/**
 * An item of the welcome screen: its side bar entry and its detail panel. Without a name or an
 * icon, the side bar shows the key's own.
 */
interface WelcomeScreenItem {
  fun key(): WelcomeScreenItemKey

  fun name(): String? = null

  fun icon(): ThemeKey<String>? = null

  @Composable
  fun NoriaContext.renderDetail(externalParams: Map<String, String>)
}
