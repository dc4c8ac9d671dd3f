/*
 * Draws the welcome screen sidebar as a list of WelcomeScreenItemKey items whose selection comes
 * from an outside State. A local state cell wraps the default list state. Its first value copies
 * that list state with the outside selection as a one-element set, or an empty set. Each write
 * goes through the default list state and then reports the first selected key to onSelect. The
 * list model joins the items to this cell, and confirm passes the first key to onConfirm.
 */
package fleet.supervisor.impl.welcomescreen.sidebar

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.dock.connectors.WelcomeScreenItemKey
import kotlinx.collections.immutable.persistentSetOf
import noria.ClosureContext
import noria.NoriaContext
import noria.StateCell
import noria.model.Propagate
import noria.state
import noria.ui.components.list.ListItem
import noria.ui.components.list.ListState
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.defaultListState
import noria.ui.components.list.listModel
import noria.ui.components.list.listView
import noria.ui.core.boundary

@Composable
fun NoriaContext.SideBar(
    items: List<ListItem<WelcomeScreenItemKey>>,
    selection: State<WelcomeScreenItemKey?>,
    modifier: Modifier = Modifier,
    onConfirm: ClosureContext.(WelcomeScreenItemKey) -> Unit,
    onSelect: ClosureContext.(WelcomeScreenItemKey) -> Unit
) {
    boundary {
        val listState: StateCell<ListState> = defaultListState()
        val listOptions = ListViewOptions(
            selectionFollowsFocus = true,
            fixedColumnWidths = true,
        )
        // Example: if selection.value is key K, the initial state selects just {K}; if it is null,
        // nothing is selected.
        val listCell = state(
            initialState = {
                read(listState).copy(
                    selection.value,
                    selection = selection.value?.let { persistentSetOf(it) }
                        ?: persistentSetOf(),
                )
            },
            setState = { state: (ListState) -> ListState ->
                // Report the first selected item, if any, after every list state update
                listState.update {
                    val update = state(it)
                    // The cast assumes every selection key in the list state is a
                    // WelcomeScreenItemKey.
                    update.selection.firstOrNull()?.let { key -> onSelect(key as WelcomeScreenItemKey) }
                    update
                }
            },
        )
        // Confirm uses only the first key and returns Propagate.STOP once onConfirm has run.
        val listModel = listModel(
            items = items,
            state = listCell,
            options = listOptions,
            selectCallback = { keys: List<WelcomeScreenItemKey> ->
                onSelect(keys.first())
            },
            confirmCallback = { keys: List<WelcomeScreenItemKey> ->
                onConfirm(keys.first())
                Propagate.STOP
            }
        )
        // The fixed 200 dp width is chained after the caller's modifier.
        listView(
            model = listModel,
            modifier = modifier.width(200.dp),
        )
    }
}
