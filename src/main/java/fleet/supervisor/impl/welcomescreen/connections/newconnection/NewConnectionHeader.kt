/*
 * Draws the new-connection header row: an optional back button followed by a title that takes the
 * remaining width.
 */
package fleet.supervisor.impl.welcomescreen.connections.newconnection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.GhostButton
import fleet.frontend.icons.IconKeys
import fleet.supervisor.api.components.HeaderTitle
import fleet.supervisor.impl.welcomescreen.connections.ConnectionsViewModel
import noria.NoriaContext
import noria.model.CommonTrigger
import noria.model.performAction
import noria.ui.core.boundary

@Composable
internal fun NoriaContext.NewConnectionHeader(
  viewModel: ConnectionsViewModel,
  modifier: Modifier = Modifier,
) {
  boundary {
    Row(modifier, Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
      // The back button appears only when the view model's navigation stack can be popped, so a
      // screen with nothing to return to shows just the title.
      if (viewModel.navigationStack.canPop) {
        GhostButton(IconKeys.ArrowLeft) {
          // Back is sent as a common action trigger instead of popping the stack here, so whatever
          // handles that trigger decides what happens.
          actionContext.performAction(CommonTrigger.Back)
        }
      }
      HeaderTitle("New Connection", modifier = Modifier.weight(1F))
    }
  }
}
