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
      for (connectionTypes in viewModel.availableConnectionTypes) {
        // keyed scope per connection type
        scope(connectionTypes) {
          boundary {
            val supervisor = connectionTypes.supervisor
            val icon = supervisor.icon
            val name = supervisor.name
            // Selection comes only from currentSupervisorKey. Clicking an already selected button
            // writes the same key, so it stays selected rather than toggling off.
            PrimaryHeaderToggleButton(
              icon,
              name,
              viewModel.currentSupervisorKey == connectionTypes.key,
              modifier = Modifier.weight(1F),
              onClick = { viewModel.currentSupervisorKey = connectionTypes.key },
            )
          }
        }
      }
    }
  }
}
