/*
 * Supplies the welcome-screen Connections entry, whose detail view shows the existing-connections,
 * new-connection or edit-connection screen according to the current path of a navigation stack. A
 * view model built over that stack is shared by these screens and by the effect that reacts to
 * external parameters. Parameters carrying a supervisor key store it on the view model and move
 * the stack to the new-connection screen. Each edit screen gets its own host view model built from
 * the host carried in its path.
 */
package fleet.supervisor.impl.welcomescreen.connections

import androidx.compose.runtime.Composable

import fleet.compose.theme.LaunchedBackgroundEffect
import fleet.compose.theme.layout.NavigationView
import fleet.compose.theme.layout.rememberNavigationStack
import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.supervisor.api.ShipHostEntity
import fleet.supervisor.api.SupervisorKey
import fleet.supervisor.api.WelcomeScreenItem
import fleet.supervisor.impl.welcomescreen.connections.editconnection.EditConnection
import fleet.supervisor.impl.welcomescreen.connections.existingconnections.ExistingConnections
import fleet.supervisor.impl.welcomescreen.connections.newconnection.NewConnection
import fleet.supervisor.impl.welcomescreen.host.HostViewModel

import noria.NoriaContext
import noria.memo
import noria.model.ThemeKey
import noria.remember

internal object ConnectionsEmptyStateItem : WelcomeScreenItem {
    override fun key(): WelcomeScreenItemKey.Connections = WelcomeScreenItemKey.Connections

    override fun name(): String = "Connections"

    override fun icon(): ThemeKey<String> = ThemeKey("icons.connection")

    @Composable
    override fun NoriaContext.renderDetail(externalParams: Map<String, String>) {
        val hasShipHosts = memo { ShipHostEntity.all().isNotEmpty() }
        // The starting screen depends on the host check: at least one ShipHostEntity opens
        // ExistingConnections, none opens NewConnection.
        val connectionsNavigation = rememberNavigationStack(if (hasShipHosts) ConnectionsNavigationPath.ExistingConnections else ConnectionsNavigationPath.NewConnection)

        // Keyed on the stack, so a new stack instance yields a new view model bound to it.
        val connectionsViewModel = remember(connectionsNavigation) { ConnectionsViewModel(connectionsNavigation) }
        // A supervisor key passed in from outside opens the new-connection view for it
        LaunchedBackgroundEffect(externalParams) {
            // Without a "supervisorKey" entry the effect stops here and leaves navigation
            // untouched.
            val supervisorKey = externalParams["supervisorKey"] ?: return@LaunchedBackgroundEffect
            connectionsViewModel.currentSupervisorKey = SupervisorKey(supervisorKey)
            // Navigation happens only when NewConnection is not already the current path.
            if (connectionsViewModel.navigationStack.current !is ConnectionsNavigationPath.NewConnection){
                connectionsViewModel.navigateToNewConnection()
            }
        }
        NavigationView(
            connectionsViewModel.navigationStack,
        ) { path ->
            when (path) {
                ConnectionsNavigationPath.ExistingConnections -> {
                    ExistingConnections(connectionsViewModel)
                }

                ConnectionsNavigationPath.NewConnection -> {
                    NewConnection(connectionsViewModel)
                }

                is ConnectionsNavigationPath.EditConnection -> {
                    // Remembered without keys, so it is kept across recompositions of this path's
                    // content.
                    val hostViewModel = remember { HostViewModel(path.host) }
                    // The edit screen receives whether the stack can pop back to an earlier
                    // screen.
                    EditConnection(hostViewModel, connectionsViewModel.navigationStack.canPop)
                }

            }
        }
    }

}
