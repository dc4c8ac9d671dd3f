/*
 * Renders a host's detail pane from a HostViewModel, choosing what to show by search state and
 * host status. When not searching, it shows a header and one status view: quick actions, a failure
 * view, or a disconnected or connecting banner. The workspace list is shown for every status
 * except failed, but is mouse-blocked and unfocusable until the host is connected. A single
 * contentFocusRequester is attached to the status view when not searching, or to the list while
 * searching.
 */
package fleet.supervisor.impl.welcomescreen.host.hostworkspaces

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import fleet.compose.foundation.defaultFocusOnEnter
import fleet.compose.foundation.nonFocusable
import fleet.supervisor.api.components.HostStatus
import fleet.supervisor.api.components.WelcomeScreenDetailView
import fleet.supervisor.api.components.WelcomeScreenListContent
import fleet.supervisor.api.components.WorkspaceSearchInputView
import fleet.supervisor.api.components.WelcomeScreenDetailSpacing
import fleet.supervisor.impl.welcomescreen.host.HostViewModel
import fleet.util.letIf
import noria.NoriaContext
import noria.ui.components.mouseBlocker
import noria.ui.core.boundary

@Composable
internal fun NoriaContext.HostWorkspaces(viewModel: HostViewModel, modifier: Modifier = Modifier) {
  boundary {
    val listModel = hostWorkspacesListModel(viewModel)
    // This shadows the parameter so that focus entering the detail view goes to
    // contentFocusRequester, wherever that requester is attached below.
    val modifier = modifier.defaultFocusOnEnter(viewModel.contentFocusRequester)
    WelcomeScreenDetailView(modifier) {
      if (!viewModel.searchViewModel.isSearching) {
        HostWorkspacesHeader(viewModel)
      }

      // For any status not matched here, nothing in this branch takes the focus requester.
      if (!viewModel.searchViewModel.isSearching) when (viewModel.hostStatus) {
        HostStatus.Connected -> {
          HostWorkspacesQuickActionsView(viewModel, Modifier.focusRequester(viewModel.contentFocusRequester))
        }
        HostStatus.Failed -> {
          HostWorkspacesFailure(viewModel, Modifier.focusRequester(viewModel.contentFocusRequester))
        }
        HostStatus.Disconnected -> {
          HostDisconnectBanner(viewModel, Modifier.focusRequester(viewModel.contentFocusRequester))
        }
        HostStatus.Connecting -> {
          HostConnectingBanner(Modifier.focusRequester(viewModel.contentFocusRequester))
        }
        else -> {
        }
      }
      if (!viewModel.isFailed) {
        // While the host is not connected, the list stays visible but cannot be clicked, and the
        // nonFocusable modifier keeps keyboard focus out of it.
        MouseBlocker(enabled = !viewModel.isConnected) {
          WelcomeScreenListContent(
            listModel = listModel,
            modifier = Modifier
              .letIf(!viewModel.isConnected) { it.nonFocusable() }
              .letIf(viewModel.searchViewModel.isSearching) { it.focusRequester(viewModel.contentFocusRequester) },
          ) {
            if (viewModel.searchViewModel.isSearching) {
              WorkspaceSearchInputView(viewModel.searchViewModel, modifier = Modifier.padding(bottom = WelcomeScreenDetailSpacing))
            }
          }
        }
      }
    }
  }
}

// Draws the content and, when enabled, covers it with a spacer that swallows mouse input.
@Composable
private fun NoriaContext.MouseBlocker(
  enabled: Boolean,
  modifier: Modifier = Modifier,
  content: @Composable BoxScope.() -> Unit,
) {
  Box(modifier = modifier, propagateMinConstraints = true) {
    content()
    // The spacer comes after the content, so it is drawn on top of it. matchParentSize covers the
    // content's box without changing its size. When the blocker is disabled, the spacer is an
    // inert overlay.
    Spacer(Modifier.matchParentSize().letIf(enabled) { it.mouseBlocker() })
  }
}
