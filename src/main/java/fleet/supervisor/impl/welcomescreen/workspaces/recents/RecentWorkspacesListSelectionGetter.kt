/*
 * Rebuilds the list state from the view model, so the list's cursor and selection follow the
 * selected workspace. RecentWorkspacesListSelection writes the same view model field.
 */
package fleet.supervisor.impl.welcomescreen.workspaces.recents

import fleet.supervisor.impl.welcomescreen.workspaces.WorkspacesViewModel
import kotlinx.collections.immutable.persistentSetOf
import noria.ClosureContext
import noria.NoriaContext
import noria.StateCell
import noria.ui.components.list.ListState

internal class RecentWorkspacesListSelectionGetter(private val context: NoriaContext, private val listState: StateCell<ListState>, private val viewModel: WorkspacesViewModel) : Function2<ClosureContext, ListState, ListState> {
  override fun invoke(closureContext: ClosureContext, current: ListState): ListState {
    // The state is read from the cell through the context, and the passed-in current value is
    // ignored.
    val state = context.read(listState)
    val selectedWorkspace = viewModel.selectedWorkspace
    // A selected workspace W fills the first copied field with W and the second with the
    // one-element set {W}. With no selection these become null and an empty set.
    return state.copy(selectedWorkspace, selectedWorkspace?.let { persistentSetOf(it) }?:persistentSetOf())
  }
}
