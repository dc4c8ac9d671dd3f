/*
 * Mirrors the list's cursor into the view model as the selected workspace on each list state
 * change, then returns the new state unchanged.
 */
package fleet.supervisor.impl.welcomescreen.workspaces.recents

import fleet.frontend.workspace.RecentWorkspace
import fleet.supervisor.impl.welcomescreen.workspaces.WorkspacesViewModel
import noria.ui.components.list.ListState

internal class RecentWorkspacesListSelection(private val viewModel: WorkspacesViewModel) : Function2<ListState, ListState, ListState> {
  override fun invoke(previous: ListState, state: ListState): ListState {
    // A null cursor clears the selection, and a non-null key that is not a RecentWorkspace throws
    // a cast exception.
    viewModel.selectedWorkspace = state.cursorKey as RecentWorkspace?
    return state
  }
}
