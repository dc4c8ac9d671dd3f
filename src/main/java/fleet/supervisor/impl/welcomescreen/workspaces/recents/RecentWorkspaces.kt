/*
 * Renders the welcome screen's recent-workspaces pane from a WorkspacesViewModel: a detail view
 * holding either a header and quick actions or a search input, then the list and an optional
 * banner. The search view model's isSearching flag picks which of the two top sections appears.
 * The view model's contentFocusRequester goes both to defaultFocusOnEnter on the outer modifier
 * and to the list.
 */
package fleet.supervisor.impl.welcomescreen.workspaces.recents

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester

import fleet.compose.foundation.defaultFocusOnEnter
import fleet.supervisor.api.components.WelcomeScreenDetailView
import fleet.supervisor.api.components.WelcomeScreenListContent
import fleet.supervisor.api.components.WorkspaceSearchInputView
import fleet.supervisor.api.components.WelcomeScreenDetailSpacing
import fleet.supervisor.impl.welcomescreen.banner.CustomizeFleetBanner
import fleet.supervisor.impl.welcomescreen.banner.rememberCustomizeFleetBannerState
import fleet.supervisor.impl.welcomescreen.workspaces.WorkspacesViewModel

import noria.NoriaContext

@Composable
fun NoriaContext.RecentWorkspaces(viewModel: WorkspacesViewModel, modifier: Modifier = Modifier) {
  val customizeFleetBannerState = rememberCustomizeFleetBannerState()
  val contentListModel = recentWorkspacesListModel(viewModel)
  WelcomeScreenDetailView(modifier.defaultFocusOnEnter(viewModel.contentFocusRequester)) {
    // This check and the one inside the list content read the same flag, so one top section shows,
    // never both.
    if (!viewModel.searchViewModel.isSearching) {
      RecentWorkspacesHeader(viewModel)
      RecentWorkspacesQuickActionsView(viewModel)
    }
    WelcomeScreenListContent(
      contentListModel,
      Modifier.focusRequester(viewModel.contentFocusRequester),
    ) {
      // While searching, the search input is shown above the list instead of the header
      if (viewModel.searchViewModel.isSearching) {
        WorkspaceSearchInputView(
          viewModel.searchViewModel,
          Modifier.padding(bottom = WelcomeScreenDetailSpacing),
        )
      }
    }
    // The remembered banner state decides visibility, and the banner's callback calls setHidden on
    // that same state.
    if (customizeFleetBannerState.isVisible) {
      CustomizeFleetBanner { customizeFleetBannerState.setHidden() }
    }
  }
}
