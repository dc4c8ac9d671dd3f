/*
 * The pages of the connections section: the host list, the new-connection form, and editing one
 * host.
 */
package fleet.supervisor.impl.welcomescreen.connections

import fleet.supervisor.api.ShipHostEntity

sealed interface ConnectionsNavigationPath {
  data object ExistingConnections : ConnectionsNavigationPath
  data object NewConnection : ConnectionsNavigationPath
  data class EditConnection(val host: ShipHostEntity) : ConnectionsNavigationPath
}
