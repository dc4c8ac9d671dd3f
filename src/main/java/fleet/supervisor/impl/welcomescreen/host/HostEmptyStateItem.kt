/*
 * Renders the welcome-screen detail pane for one host: it resolves the host entity from the key,
 * builds a view model bound to a navigation stack that starts at the workspace list, and maps each
 * navigation path to its screen. An external "action" parameter can open clone or edit screens or
 * disconnect, each gated by a check on the view model.
 */
package fleet.supervisor.impl.welcomescreen.host

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import fleet.compose.theme.LaunchedBackgroundEffect
import fleet.compose.theme.layout.NavigationView
import fleet.compose.theme.layout.rememberNavigationStack
import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.frontend.localPluginScope
import fleet.frontend.ui.layout.window.localWindowEntity
import fleet.supervisor.api.WelcomeScreenItem
import fleet.supervisor.api.localShipHost
import fleet.supervisor.api.components.WorkspaceRenameViewModel
import fleet.supervisor.api.components.WorkspaceSearchViewModel
import fleet.supervisor.impl.welcomescreen.connections.editconnection.EditConnection
import fleet.supervisor.impl.welcomescreen.host.hostworkspaces.HostWorkspaces
import fleet.supervisor.impl.welcomescreen.workspaces.clonefromgit.CloneFromGit

import noria.NoriaContext

/**
 * Holds one host key, which key() returns unchanged.
 */
internal class HostEmptyStateItem(private val key: WelcomeScreenItemKey.Host) : WelcomeScreenItem {

  override fun key(): WelcomeScreenItemKey = key

  @Composable
  override fun NoriaContext.renderDetail(externalParams: Map<String, String>) {
    // If the key no longer resolves to a host entity, nothing is rendered.
    val host = key.toShipHostEntity() ?: return
    val pluginScope = localPluginScope.current
    val windowEntity = localWindowEntity.current
    val navigationStack = rememberNavigationStack(initialPath = HostNavigationPath.HostWorkspaces)
    // remember keeps one view model across recompositions, so it keeps the search and rename
    // models and the navigation stack from the first composition.
    val viewModel = remember { HostViewModel(host, WorkspaceSearchViewModel(), WorkspaceRenameViewModel(), navigationStack) }
    // Runs the action requested through the external "action" parameter, if it is applicable to this host
    LaunchedBackgroundEffect(externalParams) {
      // A missing or unknown action does nothing; the effect runs again whenever externalParams
      // changes.
      when (externalParams["action"]) {
        "git" -> if (viewModel.remoteFsService != null) viewModel.navigateToCloneFromGit()
        "edit" -> if (viewModel.canBeEdited) viewModel.navigateToEditConnection()
        "disconnect" -> if (viewModel.canBeDisconnected) viewModel.disconnect(pluginScope, windowEntity)
      }
    }
    // Screens below this point read the host through localShipHost rather than taking it as an
    // argument.
    CompositionLocalProvider(localShipHost.provides(viewModel.host)) {
      val modifier = Modifier.hostFocusDataModifier(viewModel)
      // The modifier from hostFocusDataModifier wraps every screen on the stack.
      NavigationView(navigationStack, modifier) { path ->
        when (path) {
          HostNavigationPath.HostWorkspaces -> HostWorkspaces(viewModel)
          HostNavigationPath.CloneFromGit -> CloneFromGit()
          HostNavigationPath.EditConnection -> EditConnection(viewModel, navigationStack.canPop)
        }
      }
    }
  }
}
