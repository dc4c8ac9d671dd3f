/*
 * Draws the page for adding a connection. The supervisor entity whose key equals
 * viewModel.currentSupervisorKey is picked from the available connection types. If it has a
 * new-connection renderer, the renderer draws its form. On OK, a new ShipHostEntity is written
 * with the id and params serialized by that supervisor. The page then tries the Back action and
 * falls back to pushing the connections list.
 */
package fleet.supervisor.impl.welcomescreen.connections.newconnection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import fleet.compose.foundation.defaultFocusOnEnter
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.actionContextCollector
import fleet.frontend.LocalPluginScope
import fleet.supervisor.api.ShipHostEntity
import fleet.supervisor.api.components.WelcomeScreenDetailTitle
import fleet.supervisor.api.components.WelcomeScreenDetailView
import fleet.supervisor.impl.welcomescreen.connections.ConnectionsNavigationPath
import fleet.supervisor.impl.welcomescreen.connections.ConnectionsViewModel
import fleet.util.openmap.SerializedValue
import noria.NoriaContext
import noria.model.CommonTrigger
import noria.model.performAction
import noria.ui.core.boundary

/**
 * The header, one toggle per supervisor that creates connections, and the selected supervisor's
 * form. Confirming the form stores the new host and leaves for the list of connections.
 */
@Composable
internal fun NoriaContext.NewConnection(
  viewModel: ConnectionsViewModel,
  modifier: Modifier = Modifier,
) {
  boundary {
    // The same focus requester is attached to the renderer's form below, so entering the page can
    // focus the form.
    WelcomeScreenDetailView(modifier.defaultFocusOnEnter(viewModel.contentFocusRequester)) {
      WelcomeScreenDetailTitle {
        NewConnectionHeader(viewModel)
      }
      SupervisorTypeSelector(viewModel)
      // If no type matches the current key, or the supervisor lacks a renderer, only the header
      // and selector are drawn.
      val supervisorEntity = viewModel.availableConnectionTypes.firstOrNull { it.key == viewModel.currentSupervisorKey }
      val supervisor = supervisorEntity?.supervisor
      val renderer = supervisor?.newConnectionRenderer
      if (supervisor != null && renderer != null) {
        val pluginScope = LocalPluginScope.current
        // The collector is remembered across recompositions and attached to the form. After OK, it
        // provides the action context in which Back is performed.
        val actionContextCollector = remember { ActionContextCollector() }
        with(renderer) {
          ContentView(
            modifier = Modifier
              .actionContextCollector(actionContextCollector)
              .focusRequester(viewModel.contentFocusRequester),
            onOk = { hostId, hostParams ->
              pluginScope.changeAsync {
                ShipHostEntity.new {
                  // The id and params are encoded with the supervisor's own serializers.
                  // HostViewModel decodes them with the same serializers when building the title.
                  it[ShipHostEntity.hostId] = SerializedValue.fromDeserializedValue(hostId, supervisor.hostIdSerializer)
                  it[ShipHostEntity.supervisorKey] = supervisorEntity.key
                  it[ShipHostEntity.hostParams] = SerializedValue.fromDeserializedValue(hostParams, supervisor.hostParamsSerializer)
                  // The creation time in epoch milliseconds counts as the host's latest use.
                  it[ShipHostEntity.latestUseDate] = System.currentTimeMillis()
                }
              }
              if (!actionContextCollector.collectActionContext().performAction(CommonTrigger.Back)) {
                viewModel.navigationStack.push(ConnectionsNavigationPath.ExistingConnections)
              }
            },
          )
        }
      }
    }
  }
}
