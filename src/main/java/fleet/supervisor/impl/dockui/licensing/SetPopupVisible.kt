/*
 * Switches the popup-visibility state cell to true, whatever its current value.
 */
package fleet.supervisor.impl.dockui.licensing

import kotlinx.coroutines.CoroutineScope

import noria.StateCell

internal suspend fun CoroutineScope.setPopupVisible(showPopup: StateCell<Boolean>) {
  showPopup.update { true }
}
