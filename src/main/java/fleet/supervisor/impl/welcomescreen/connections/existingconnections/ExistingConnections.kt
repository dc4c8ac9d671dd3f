/*
 * Renders the existing-connections detail pane. It is a detail view whose title slot holds the
 * header and whose body holds the content, both driven by the same ConnectionsViewModel.
 */
package fleet.supervisor.impl.welcomescreen.connections.existingconnections

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fleet.compose.foundation.defaultFocusOnEnter
import fleet.supervisor.api.components.WelcomeScreenDetailTitle
import fleet.supervisor.api.components.WelcomeScreenDetailView
import fleet.supervisor.impl.welcomescreen.connections.ConnectionsViewModel
import noria.NoriaContext

@Composable
internal fun NoriaContext.ExistingConnections(
  viewModel: ConnectionsViewModel,
  modifier: Modifier = Modifier,
) {
  // Entering this view hands focus to the view model's content focus requester.
  WelcomeScreenDetailView(modifier.defaultFocusOnEnter(viewModel.contentFocusRequester)) {
    WelcomeScreenDetailTitle {
      ExistingConnectionsHeader(viewModel)
    }
    ExistingConnectionsContent(viewModel)
  }
}
