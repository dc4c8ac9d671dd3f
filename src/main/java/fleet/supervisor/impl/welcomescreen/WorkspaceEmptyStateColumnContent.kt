/*
 * Lays out the welcome screen's empty-state column, with a recruit banner above a side panel whose
 * sidebar picks the detail item shown beside it. The sidebar and the detail panel share the view
 * model's selection and focus requester. Selecting an item updates the view model, confirming an
 * item moves focus into the panel, and entering the side panel focuses the panel by default.
 */
package fleet.supervisor.impl.welcomescreen

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import fleet.compose.foundation.defaultFocusOnEnter
import fleet.compose.theme.layout.SidePanel
import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.supervisor.impl.welcomescreen.banner.RecruitBannerContent
import fleet.supervisor.impl.welcomescreen.banner.RecruitBannerState
import fleet.supervisor.impl.welcomescreen.sidebar.SideBar
import noria.NoriaContext
import noria.scope
import noria.ui.components.list.ListItem

private class WorkspaceEmptyStateColumnContent(
  private val recruitBanner: RecruitBannerState,
  private val sideBarItems: List<ListItem<WelcomeScreenItemKey>>,
  private val viewModel: WelcomeScreenViewModel,
) : @Composable (ColumnScope) -> Unit {
  @Composable
  override fun invoke(columnScope: ColumnScope): Unit = with(columnScope) {
    // The banner is aligned to the bottom of a box that carries the welcome screen's top inset.
    Box(modifier = Modifier.welcomeScreenTopInset(),
        contentAlignment = Alignment.BottomCenter) {
      RecruitBannerContent(recruitBanner)
    }

    SidePanel(
      sidePanel = {
        SideBar(
          items = sideBarItems,
          selection = viewModel.getCurrentSideBarItem(),
          modifier = Modifier.padding(end = 32.dp),
          onConfirm = {
            viewModel.contentFocusRequester.requestFocus()
          },
          onSelect = {
            viewModel.setCurrentSideBarItem(it)
          })
      },
      content = {
        WelcomeScreenPanel(viewModel, Modifier.width(620.dp))
      },
      modifier = Modifier.defaultFocusOnEnter(viewModel.contentFocusRequester),
    )
  }

}

@Composable
fun NoriaContext.WelcomeScreenPanel(viewModel: WelcomeScreenViewModel, modifier: Modifier = Modifier) {
  // The panel attaches the shared focus requester here, so requests from the sidebar's confirm
  // action and from defaultFocusOnEnter arrive at this box.
  Box(modifier.focusRequester(viewModel.contentFocusRequester).focusGroup(), propagateMinConstraints = true) {
    // If no detail item is selected, the box renders nothing.
    viewModel.currentDetailItem?.item?.let { currentItem ->
      scope(currentItem.key()) {
        with(currentItem) { renderDetail(viewModel.getCurrentDetailItemExternalParams()) }
      }
    }
  }
}
