/*
 * Holds the state for the connections screen: the shared navigation stack, a focus requester for
 * the content, and the selected supervisor key. The connection types offered are all supervisor
 * entities that can create a new connection, highest priority first. The selected key starts as
 * the first of these, or null when none qualify. The navigation methods only push paths onto the
 * stack.
 */
package fleet.supervisor.impl.welcomescreen.connections

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester

import fleet.compose.theme.layout.NavigationStack
import fleet.supervisor.api.ShipHostEntity
import fleet.supervisor.api.SupervisorKey
import fleet.supervisor.impl.ship.canCreateNewConnection
import fleet.supervisor.impl.ship.ShipHostSupervisorEntity

class ConnectionsViewModel(val navigationStack: NavigationStack<ConnectionsNavigationPath>) {
  val contentFocusRequester = FocusRequester()

  /**
   * The getter recomputes the filtered, sorted list on every read rather than caching it.
   */
  val availableConnectionTypes: List<ShipHostSupervisorEntity>
    get() = ShipHostSupervisorEntity.all()
      .filter { it.canCreateNewConnection }
      .sortedWith(compareByDescending { it.priority })

  /**
   * The initial value is read once, at construction. It is Compose state, so assigning it
   * recomposes readers.
   */
  var currentSupervisorKey: SupervisorKey? by mutableStateOf(availableConnectionTypes.firstOrNull()?.key)

  fun navigateToNewConnection() {
    navigationStack.push(ConnectionsNavigationPath.NewConnection)
  }

  fun navigateToEditConnection(host: ShipHostEntity) {
    navigationStack.push(ConnectionsNavigationPath.EditConnection(host))
  }
}
