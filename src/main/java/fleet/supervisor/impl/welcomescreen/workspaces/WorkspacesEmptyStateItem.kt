/*
 * Provides the welcome screen's workspaces entry, with a folder icon and a detail view. The detail
 * view keeps a navigation stack that starts at the recent workspaces list, and a view model that
 * shares it. A background effect may push the clone-from-git page, and the stack's current path
 * picks which screen renders.
 */
package fleet.supervisor.impl.welcomescreen.workspaces

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import fleet.compose.theme.LaunchedBackgroundEffect
import fleet.compose.theme.layout.NavigationView
import fleet.compose.theme.layout.rememberNavigationStack
import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.supervisor.api.WelcomeScreenItem
import fleet.supervisor.api.components.WorkspaceRenameViewModel
import fleet.supervisor.api.components.WorkspaceSearchViewModel
import fleet.supervisor.impl.welcomescreen.workspaces.clonefromgit.CloneFromGit
import fleet.supervisor.impl.welcomescreen.workspaces.recents.RecentWorkspaces

import noria.NoriaContext
import noria.model.ThemeKey

internal object WorkspacesEmptyStateItem : WelcomeScreenItem {
  override fun key(): WelcomeScreenItemKey.RecentWorkspaces = WelcomeScreenItemKey.RecentWorkspaces

  override fun icon(): ThemeKey<String> = ThemeKey("icons.folder")

  override fun name(): String = "Workspaces"

  @Composable
  override fun NoriaContext.renderDetail(externalParams: Map<String, String>) {
    val navigationStackState = rememberNavigationStack(WorkspacesNavigationPath.RecentWorkspaces)
    // Remembered so the search, rename and selection state persist across recompositions; it
    // reuses the stack created above.
    val viewModel = remember { WorkspacesViewModel(WorkspaceSearchViewModel(), WorkspaceRenameViewModel(), navigationStackState) }
    // Keyed on externalParams, so it runs again whenever they change.
    LaunchedBackgroundEffect(externalParams) {
      // The "git" action opens the clone-from-git page directly
      if (externalParams["action"] == "git") {
        viewModel.startCloneFromGit()
      }
    }
    NavigationView(viewModel.navigationStack) { path ->
      when (path) {
        WorkspacesNavigationPath.RecentWorkspaces -> RecentWorkspaces(viewModel)
        WorkspacesNavigationPath.CloneFromGit -> CloneFromGit()
      }
    }
  }
}
