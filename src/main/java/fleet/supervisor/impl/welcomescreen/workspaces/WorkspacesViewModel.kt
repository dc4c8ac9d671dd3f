/*
 * Holds the workspaces page state: a sorted list of non-empty recent workspaces read from the
 * database, the selected one, and which workspace's context menu is open. Menu visibility lives in
 * a single field, so showing one workspace's menu hides any other.
 */
package fleet.supervisor.impl.welcomescreen.workspaces

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester

import com.jetbrains.rhizomedb.byEntityType

import fleet.compose.theme.layout.NavigationStack
import fleet.frontend.workspace.RecentWorkspace
import fleet.supervisor.api.components.WorkspaceRenameViewModel
import fleet.supervisor.api.components.WorkspaceSearchViewModel

import noria.NoriaContext
import noria.StateCell
import noria.state

class WorkspacesViewModel(
  val searchViewModel: WorkspaceSearchViewModel,
  val renameViewModel: WorkspaceRenameViewModel,
  val navigationStack: NavigationStack<WorkspacesNavigationPath>,
) {
  /**
   * Starts at the first sorted workspace, or null when there are none.
   */
  var selectedWorkspace: RecentWorkspace? by mutableStateOf(workspaces.firstOrNull())
  val hasWorkspaces get() = workspaces.isNotEmpty()

  // Non-empty recent workspaces, sorted
  val workspaces: List<RecentWorkspace>
    get() = byEntityType(RecentWorkspace::class).filter { !it.isEmpty() }.sorted()

  val contentFocusRequester = FocusRequester()

  /**
   * Wraps menu visibility as a state cell: reading compares with the open item, and writing
   * applies the given update to the current value.
   */
  fun isMenuVisible(workspace: RecentWorkspace, noriaContext: NoriaContext): StateCell<Boolean> =
    with(noriaContext) {
      state({ isMenuVisible(workspace) }, {
        val isVisible = it(isMenuVisible(workspace))
        when {
          isVisible -> {
            contentFocusRequester.requestFocus()
            selectedWorkspace = workspace
            currentPopupVisibleItem = workspace
          }
          else -> {
            // Hiding clears the field even if another workspace's menu is the one recorded.
            currentPopupVisibleItem = null
          }
        }
      })
    }

  private var currentPopupVisibleItem: RecentWorkspace? by mutableStateOf(null)
  fun isMenuVisible(workspace: RecentWorkspace) = currentPopupVisibleItem == workspace

  fun startCloneFromGit() {
    navigationStack.push(WorkspacesNavigationPath.CloneFromGit)
  }
}
