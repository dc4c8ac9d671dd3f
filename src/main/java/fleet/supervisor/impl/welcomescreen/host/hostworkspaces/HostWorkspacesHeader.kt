/*
 * Renders the welcome-screen header for one host's workspace list, plus the banners shown while
 * that host is connecting or disconnected, all read from a single HostViewModel. The header row
 * shows a status icon, the host title, a search button and a more-actions popup, each gated by the
 * view model's state. A subtitle hint appears only for a connected host with no workspaces. The
 * disconnected banner adds a Connect button that calls viewModel.connect with the current plugin
 * scope. Each public and button-level piece is wrapped in its own boundary.
 */
package fleet.supervisor.impl.welcomescreen.host.hostworkspaces

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.foundation.contextActions
import fleet.compose.theme.components.PrimaryButton
import fleet.compose.theme.components.modifiers.tooltip
import fleet.frontend.icons.IconKeys
import fleet.frontend.LocalPluginScope
import fleet.supervisor.api.components.HeaderSubtitle
import fleet.supervisor.api.components.HeaderTitle
import fleet.supervisor.api.components.HostConnectingTitle
import fleet.supervisor.api.components.HostDisconnectTitle
import fleet.supervisor.api.components.HostInfoView
import fleet.supervisor.api.components.HostStatus
import fleet.supervisor.api.components.LargeHostStatusView
import fleet.supervisor.api.components.WelcomeScreenDetailTitle
import fleet.supervisor.api.components.WorkspaceSearchButton
import fleet.supervisor.api.components.canBeConnected
import fleet.supervisor.impl.ship.isAvailable
import fleet.supervisor.impl.welcomescreen.connections.existingconnections.ShipHostMoreMenu
import fleet.supervisor.impl.welcomescreen.host.HostViewModel
import fleet.supervisor.impl.welcomescreen.workspaces.WorkspaceActionId

import noria.NoriaContext
import noria.memo
import noria.model.buildAction
import noria.ui.core.boundary
import noria.ui.components.iconPopupButton
import noria.ui.withModifier

@Composable
fun NoriaContext.HostWorkspacesHeader(viewModel: HostViewModel, modifier: Modifier = Modifier) {
    boundary {
        Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            WelcomeScreenDetailTitle {
                TitleView(viewModel)
            }
            // The hint needs both conditions, so a host with no workspaces that is not connected
            // gets no subtitle.
            if (!viewModel.hasWorkspaces && viewModel.hostStatus == HostStatus.Connected) {
                HeaderSubtitle("Create new empty workspace, open folder or checkout repository.")
            }
        }
    }
}

@Composable
private fun NoriaContext.TitleView(viewModel: HostViewModel, modifier: Modifier = Modifier) {
    boundary {
        // The callback is registered inside dynamic only when canBeEdited is true, so for a host
        // that cannot be edited the Edit action carries no callback.
        val editConnection = buildAction(WorkspaceActionId.EditConnection.id, "Edit…") {
            dynamic {
                if (viewModel.canBeEdited) {
                    callback {
                        viewModel.navigateToEditConnection()
                    }
                }
            }
        }
        // Attaching the action through contextActions on the whole row makes Edit reachable from
        // anywhere on the title, not only from the text.
        Row(
            modifier = modifier.contextActions(editConnection),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            LargeHostStatusView(viewModel.hostStatus)
            val displayName = memo { viewModel.title }
            // weight(1f) gives the title all leftover width, which pushes the search and more
            // buttons to the row's end.
            HeaderTitle(displayName, modifier = Modifier.weight(1f))
            // Search only appears when there are workspaces to search and the host is connected.
            if (viewModel.hasWorkspaces && viewModel.isConnected) {
                WorkspaceSearchButton(viewModel.searchViewModel)
            }
            if (viewModel.host.isAvailable) {
                ShipHostMoreButton(viewModel)
            }
        }
    }
}

@Composable
private fun NoriaContext.ShipHostMoreButton(viewModel: HostViewModel, modifier: Modifier = Modifier) {
    boundary {
        withModifier(modifier.tooltip("More…")) {
            // The popup's content is the ShipHostMoreMenu built for this same view model.
            iconPopupButton(IconKeys.moreVertical) {
                ShipHostMoreMenu(viewModel)
            }
        }
    }
}

@Composable
fun NoriaContext.HostDisconnectBanner(viewModel: HostViewModel, modifier: Modifier = Modifier) {
    boundary {
        HostInfoView(modifier = modifier) {
            DisconnectTitle(viewModel)
        }
    }
}

@Composable
fun NoriaContext.HostConnectingBanner(modifier: Modifier = Modifier) {
    boundary {
        HostInfoView(modifier = modifier) {
            ConnectingTitle()
        }
    }
}

@Composable
private fun NoriaContext.ConnectingTitle(modifier: Modifier = Modifier) {
    Row(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the connecting title fill the banner row.
        HostConnectingTitle("Connecting...", Modifier.weight(1f))
    }
}

@Composable
private fun NoriaContext.DisconnectTitle(viewModel: HostViewModel, modifier: Modifier = Modifier) {
    Row(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The title takes the spare width so the Connect button sits at the right edge.
        HostDisconnectTitle("Remote machine has been disconnected", Modifier.weight(1f))
        HostConnectButton(viewModel)
    }
}

@Composable
private fun NoriaContext.HostConnectButton(viewModel: HostViewModel, modifier: Modifier = Modifier) {
    boundary {
        // LocalPluginScope.current can only be read during composition, so it is captured here for
        // use in the click lambda, which runs later.
        val pluginScope = LocalPluginScope.current
        val canBeConnected = viewModel.host.canBeConnected
        // The button is active only when host.canBeConnected is true at composition time.
        PrimaryButton(
            modifier = modifier,
            text = "Connect",
            isActive = canBeConnected
        ) {
            viewModel.connect(pluginScope)
        }
    }
}
