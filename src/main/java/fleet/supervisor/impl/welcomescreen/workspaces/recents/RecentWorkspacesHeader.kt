/*
 * Renders the recent-workspaces header as a column with a title row and an optional subtitle, both
 * driven by viewModel.hasWorkspaces. With no workspaces it shows a welcome title and a line
 * listing ways to get started; otherwise it shows a "Workspaces" title with a search button. All
 * three composables wrap their content in a Noria boundary.
 */
package fleet.supervisor.impl.welcomescreen.workspaces.recents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.supervisor.api.components.HeaderTitle
import fleet.supervisor.api.components.WelcomeScreenDetailTitle
import fleet.supervisor.api.components.WorkspaceSearchButton
import fleet.supervisor.impl.welcomescreen.workspaces.WorkspacesViewModel

import noria.NoriaContext
import noria.ui.core.boundary

@Composable
internal fun NoriaContext.RecentWorkspacesHeader(viewModel: WorkspacesViewModel, modifier: Modifier = Modifier) {
  boundary {
    // The 8.dp gap only shows when the subtitle is present, since otherwise the column holds a
    // single child.
    Column(modifier, Arrangement.spacedBy(8.dp)) {
      WelcomeScreenDetailTitle {
        TitleView(viewModel)
      }
      // The subtitle appears only in the empty state, matching the welcome title that TitleView
      // picks for the same condition.
      if (!viewModel.hasWorkspaces) {
        SubtitleView()
      }
    }
  }
}

@Composable
private fun NoriaContext.TitleView(viewModel: WorkspacesViewModel, modifier: Modifier = Modifier) {
  boundary {
    val isEmpty = !viewModel.hasWorkspaces
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
      // weight(1f) makes the title fill the row's remaining width, so the search button ends up at
      // the row's end.
      HeaderTitle(
        text = if (isEmpty) "Welcome to Fleet" else "Workspaces",
        modifier = Modifier.weight(1f)
      )
      // Show search button when we have workspaces
      if (!isEmpty) {
        // The button receives only the nested searchViewModel, not the whole workspaces view
        // model.
        WorkspaceSearchButton(viewModel = viewModel.searchViewModel)
      }
    }
  }
}

@Composable
private fun NoriaContext.SubtitleView(modifier: Modifier = Modifier) {
  boundary {
    // The caller's modifier goes to the text itself, not to the boundary around it.
    UiText(
      "Create file, open folder, checkout remote repository or connect to a remote machine",
      color = theme[ThemeKeys.textSecondary],
      style = TextStyleKeys.defaultMultiline,
      modifier = modifier
    )
  }
}
