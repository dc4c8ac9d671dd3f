/*
 * Holds the search on/off flag and the query text for a workspace list. Both live in Compose state
 * and can be exposed to Noria as state cells. The methods change them together, so typing starts a
 * search and clearing turns it off.
 */
package fleet.supervisor.api.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import noria.NoriaContext
import noria.StateCell
import noria.state
import noria.model.components.TextInputData
import noria.ui.components.createTextInputData

class WorkspaceSearchViewModel(
  isSearching: Boolean = false,
  query: TextInputData = createTextInputData(),
) {
  private var searching by mutableStateOf(isSearching)
  private var query by mutableStateOf(query)

  val isSearching get() = searching

  /**
   * The cell reads the live flag. On write it applies the update to the current value and stores
   * the result, so the view model stays the single owner.
   */
  fun isActive(noriaContext: NoriaContext): StateCell<Boolean> = with(noriaContext) { state({ searching }) { searching = it(searching) } }
  fun query(noriaContext: NoriaContext): StateCell<TextInputData> = with(noriaContext) { state({ query }) { query = it(query) } }

  fun startSearching() {
    searching = true
  }

  fun clearSearch() {
    searching = false
    // The cleared query is assigned back, not changed in place, so the state change is seen by
    // readers.
    query = query.clear()
  }

  /**
   * The first typed keystroke both opens the search and hands its text to typeIn.
   */
  fun speedType(typedText: String) {
    searching = true
    query = query.typeIn(typedText)
  }
}
