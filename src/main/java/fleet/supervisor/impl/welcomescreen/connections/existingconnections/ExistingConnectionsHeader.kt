/*
 * Draws the header above the existing connections: a title that fills the free width, then a "New
 * Connection" button. The header builds a "New Connection…" action whose callback asks the view
 * model to push the new-connection path. The button never calls the view model itself. On click it
 * performs that same action by its id in the action context collected around the button, treating
 * the click as a mouse event. So the context action and the button share one code path.
 */
package fleet.supervisor.impl.welcomescreen.connections.existingconnections

import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import fleet.compose.foundation.contextActions
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.actionContextCollector
import fleet.compose.theme.components.Button
import fleet.supervisor.api.components.HeaderTitle
import fleet.supervisor.impl.welcomescreen.connections.ConnectionActionId
import fleet.supervisor.impl.welcomescreen.connections.ConnectionsViewModel

import noria.NoriaContext
import noria.model.buildAction
import noria.model.performAction
import noria.ui.core.Initiator
import noria.ui.core.boundary
import noria.ui.events.HandlerScope

@Composable
fun NoriaContext.ExistingConnectionsHeader(viewModel: ConnectionsViewModel, modifier: Modifier = Modifier) = boundary {
  val newConnection = buildAction(ConnectionActionId.NewConnection.id, "New Connection\u2026") {
    callback {
      viewModel.navigateToNewConnection()
    }
  }
  // Attaching the action to the Row is what lets the button nested inside find it by id.
  Row(
    modifier = modifier.contextActions(newConnection),
    verticalAlignment = Alignment.CenterVertically
  ) {
    // weight(1f) gives the title all the leftover width, which pushes the button to the row's end.
    HeaderTitle(
      "Connections",
      modifier = Modifier.weight(1f)
    )
    NewConnectionButton()
  }
}

@Composable
private fun NoriaContext.NewConnectionButton(modifier: Modifier = Modifier) = boundary {
  // Remembered so one collector survives recomposition, and the click handler reads the context
  // gathered for this button.
  val actionContextCollector = remember { ActionContextCollector() }
  Button(modifier.actionContextCollector(actionContextCollector), text = "New Connection",
    onClick = {
      // Perform the action in the collected context, as if triggered by a mouse click
      HandlerScope(actionContextCollector, Initiator.MouseEvent).actionContext.performAction(ConnectionActionId.NewConnection.id)
    }
  )
}
