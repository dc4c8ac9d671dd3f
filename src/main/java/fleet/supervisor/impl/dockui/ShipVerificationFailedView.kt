/*
 * Shows a dock window reporting that a remote workspace failed verification, and turns the user's
 * choice into the value awaited through the ship's deferred. The buttons write EXIT or PROCEED
 * into a shared state cell. Reading that cell here makes the view see the change, and any value
 * other than INITIAL is passed to the deferred. The window also receives the cell, plus a
 * confirmability flag computed by the same rule as the Connect Anyway button.
 */
package fleet.supervisor.impl.dockui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import andel.editor.simpleEditor
import andel.text.Text
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.DangerousButton
import fleet.compose.theme.components.UiText
import fleet.dock.connectors.ShipPluginDescriptorSerializer
import fleet.preferences.isFleetDevMode
import fleet.preferences.isFleetInternalDefaultValue
import kotlinx.serialization.json.Json
import noria.NoriaContext
import noria.set
import noria.state
import noria.ui.withModifier
import noria.ui.components.scroll
import noria.ui.components.editor.simpleEditorView
import noria.ui.core.LocalConfirmationActionFocusRequester
import noria.windowManagement.api.Size

@Composable
internal fun NoriaContext.verificationFailedView(unverifiedShip: UnverifiedShip) {
  val windowResultCell = state { DockWindowResult.INITIAL }
  val windowResult = read(windowResultCell)
  // INITIAL means no choice has been made yet, so the deferred stays open until a button or the
  // window writes another value into the cell.
  if (windowResult != DockWindowResult.INITIAL) {
    unverifiedShip.deferred.complete(windowResult)
  }
  dockWindow(
    title = "Fleet Verification Failed",
    initialSize = Size(520f, 500f),
    actionOwner = DockActionOwner.VerificationFailedDialog,
    dockWindowResult = windowResultCell,
    canBeConfirmed = isFleetDevMode || isFleetInternalDefaultValue || unverifiedShip.shipDescriptor.signature == null,
  ) {
    Column(modifier = Modifier.fillMaxWidth().padding(all = 20.dp), propagateMinConstraints = true) {
      // A missing signature gets the stronger warning, while a signature that is present but still
      // failed verification gets the milder message.
      if (unverifiedShip.shipDescriptor.signature == null) {
        UiText("Remote workspace is unsigned and might be malicious")
      }
      else {
        UiText("Remote workspace is not signed by JetBrains")
      }
      Spacer(Modifier.height(12.dp))

      // Weight 1f gives the descriptor view all the height left between the header text and the
      // button row.
      withModifier(Modifier.weight(1f)) {
        scroll {
          simpleEditorView(state {
            // The descriptor is shown as pretty-printed JSON in a read-only editor.
            val text = Json { prettyPrint = true }.encodeToString(ShipPluginDescriptorSerializer(), unverifiedShip.shipDescriptor)
            simpleEditor(Text.makeText(text), editable = false)
          })
        }
      }
      Spacer(Modifier.height(20.dp))

      Row {
        Spacer(Modifier.weight(1f))
        Button(text = "Close", action = { windowResultCell.set(DockWindowResult.EXIT) })
        Spacer(Modifier.width(12.dp))
        // Connecting anyway is only offered in dev/internal builds or for unsigned ships
        val isDevOrInternal = isFleetDevMode || isFleetInternalDefaultValue
        val canBeConfirmed = isDevOrInternal || unverifiedShip.shipDescriptor.signature == null
        if (canBeConfirmed) {
          // Attaches the provided confirmation focus requester, if any, to this button; otherwise
          // the plain modifier is used.
          val proceedButtonModifier = Modifier.letIfNotNull(LocalConfirmationActionFocusRequester.current) { requester ->
            focusRequester(requester)
          }
          DangerousButton(
            modifier = proceedButtonModifier,
            text = "Connect Anyway",
            action = { windowResultCell.set(DockWindowResult.PROCEED) }
          )
        }
      }
    }
  }
}
