/*
 * Shows a row of toggle buttons, one per available connection type. The button whose key equals
 * the view model's current supervisor key is shown selected, and clicking a button stores its key
 * there.
 */
package fleet.supervisor.impl.welcomescreen.connections.newconnection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.supervisor.api.components.PrimaryHeaderToggleButton
import fleet.supervisor.impl.welcomescreen.connections.ConnectionsViewModel
import noria.NoriaContext
import noria.scope
import noria.ui.core.boundary

@Composable
internal fun NoriaContext.SupervisorTypeSelector(
  viewModel: ConnectionsViewModel,
  modifier: Modifier = Modifier,
) {
  boundary {
    Row(modifier, Arrangement.spacedBy(12.dp)) {
      for (connectionType in viewModel.availableConnectionTypes) {
        // keyed scope per connection type
        scope(connectionType) {
          boundary {
            val supervisor = connectionType.supervisor
            // Each button has weight 1, so the buttons split the row evenly; with three types,
            // each takes a third of the width left after the two 12 dp gaps.
            PrimaryHeaderToggleButton(
              supervisor.icon,
              supervisor.name,
              viewModel.currentSupervisorKey == connectionType.key,
              modifier = Modifier.weight(1F),
              onClick = { viewModel.currentSupervisorKey = connectionType.key },
            )
          }
        }
      }
    }
  }
}
