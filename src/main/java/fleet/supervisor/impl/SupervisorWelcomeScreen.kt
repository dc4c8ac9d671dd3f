package fleet.supervisor.impl

import com.jetbrains.rhizomedb.getOrCreate
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.supervisor.api.WelcomeScreenItemExtensionEntity
import fleet.supervisor.impl.welcomescreen.connections.ConnectionsEmptyStateItem
import fleet.supervisor.impl.welcomescreen.host.hostEmptyStateItem
import fleet.supervisor.impl.welcomescreen.joinsession.JoinSessionEmptyStateItem
import fleet.supervisor.impl.welcomescreen.welcomeScreen
import fleet.supervisor.impl.welcomescreen.workspaces.WorkspacesEmptyStateItem

/**
 * The module's start: the host calls it with the plugin's contribution scope. Registers the welcome
 * screen, the tracking of ship hosts, and the built-in welcome-screen items.
 */
fun ContributionScope.supervisorWelcomeScreen() {
  welcomeScreen()
  hostEmptyStateItem()
  change {
    listOf(WorkspacesEmptyStateItem, ConnectionsEmptyStateItem, JoinSessionEmptyStateItem).forEach { item ->
      getOrCreate(WelcomeScreenItemExtensionEntity::key, item.key()) {
        key = item.key()
        this.item = item
      }
    }
  }
}
