/*
 * Wraps content in a hover-driven popup surface. Pointer movement shows the popup at once and
 * cancels any pending hide, while pointer exit schedules a hide after 500 ms in the given scope.
 * The pending hide job lives in a shared mutable state, so each event can cancel the previous one.
 * The same modifier chain pads the content, adds a shadow in dark themes, and styles it as a
 * tooltip-coloured surface capped at the maximum width.
 */
package fleet.supervisor.impl.dockui.licensing

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import fleet.compose.foundation.nonFocusable
import fleet.compose.theme.surface
import fleet.compose.theme.theme
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.keys.ThemeKind
import fleet.compose.theme.ui.smallShadow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import noria.NoriaContext
import noria.StateCell
import noria.readNonReactive
import noria.ui.withModifier

internal class WithCloseablePopupContent(private val shape: RoundedCornerShape, private val maxWidth: Dp, private val popupBuilder: (NoriaContext) -> Unit, private val showPopup: StateCell<Boolean>, private val showJobDelegate: MutableState<Job?>, private val corutineScope: CoroutineScope) : (NoriaContext) -> Unit {
  override fun invoke(withCloseablePopup: NoriaContext) {
    withCloseablePopup.withModifier(modifier = Modifier.onPointerEvent(eventType = PointerEventType.Move) {
      // Cancelling the pending hide keeps the popup open when the pointer re-enters within 500 ms.
      showJobDelegate.value?.cancel()
      showJobDelegate.value = null
      // Writes only when the popup is hidden, so repeated moves leave the cell untouched.
      if (!showPopup.readNonReactive()) {
        showPopup.update { true }
      }
    }.onPointerEvent(eventType = PointerEventType.Exit) {
      // Cancels any earlier hide, so at most one hide is pending.
      showJobDelegate.value?.cancel()
      // hide the popup after a short delay unless the pointer comes back
      showJobDelegate.value = corutineScope.launch {
        delay(500)
        showPopup.update { false }
      }
    }.padding(start = 0.dp, top = 4.dp, end = 4.dp, bottom = 4.dp).run {
      // Dark themes get a small shadow, and other themes keep the chain unchanged.
      if (withCloseablePopup.theme[ThemeKeys.themeKind] == ThemeKind.Dark) {
        smallShadow(shape)
      }
      else {
        this
      }
    }.surface(color = withCloseablePopup.theme[ThemeKeys.tooltipBackground], elevation = Thickness.thin, borderColor = withCloseablePopup.theme[ThemeKeys.tooltipBorder], borderShape = shape).widthIn(max = maxWidth).padding(horizontal = 8.dp, vertical = 6.dp).nonFocusable(), component = popupBuilder)
  }
}
