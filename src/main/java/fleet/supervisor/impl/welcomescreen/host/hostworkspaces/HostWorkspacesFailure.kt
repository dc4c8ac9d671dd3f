/*
 * Renders a host's failure state on the welcome screen as a title row with optional reconnect and
 * edit actions, plus an optional scrollable, read-only view of the failure description.
 * HostWorkspacesFailure passes FailureTitle and FailureDescription into HostFailureView as slot
 * lambdas. All parts read the same HostViewModel, and the buttons call back into it to reconnect
 * or to navigate to connection editing.
 */
package fleet.supervisor.impl.welcomescreen.host.hostworkspaces

import andel.editor.simpleEditor
import andel.text.Text
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.PrimaryButton
import fleet.compose.theme.theme
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.LocalPluginScope
import fleet.supervisor.api.components.HostFailureTitle
import fleet.supervisor.api.components.HostFailureView
import fleet.supervisor.api.components.canBeConnected
import fleet.supervisor.impl.welcomescreen.host.HostViewModel
import noria.NoriaContext
import noria.state
import noria.ui.components.scroll
import noria.ui.components.editor.simpleEditorView
import noria.ui.core.boundary

@Composable
fun NoriaContext.HostWorkspacesFailure(viewModel: HostViewModel, modifier: Modifier = Modifier) {
  boundary {
    HostFailureView(modifier = modifier, title = { FailureTitle(viewModel) }, detailContent = {
      if (viewModel.hasFailureDescription) {
        FailureDescription(viewModel)
      }
    })
  }
}

@Composable
private fun NoriaContext.FailureTitle(viewModel: HostViewModel, modifier: Modifier = Modifier) {
  Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // With no failure the title falls back to empty text, and weight(1f) gives it the leftover
    // width so the buttons stay at the row's end.
    HostFailureTitle(
      text = viewModel.failure?.title ?: "",
      modifier = Modifier.weight(1f)
    )

    // The button is shown only when the view model's check passes; whether it can be clicked is
    // decided separately from the host inside HostReconnectButton.
    if (viewModel.canBeConnected) {
      HostReconnectButton(viewModel)
    }

    if (viewModel.canBeEdited) {
      HostEditButton(viewModel)
    }
  }
}

@Composable
private fun NoriaContext.HostEditButton(viewModel: HostViewModel, modifier: Modifier = Modifier) {
  boundary {
    Button(modifier = modifier, text = "Edit") {
      viewModel.navigateToEditConnection()
    }
  }
}

@Composable
private fun NoriaContext.HostReconnectButton(viewModel: HostViewModel, modifier: Modifier = Modifier) {
  boundary {
    // The plugin scope is read here during composition, because the click lambda runs later,
    // outside composition, and connect needs it.
    val pluginScope = LocalPluginScope.current
    val enabled = viewModel.host.canBeConnected

    PrimaryButton(
      modifier = modifier,
      text = "Reconnect",
      enabled = enabled
    ) {
      viewModel.connect(pluginScope)
    }
  }
}

@Composable
private fun NoriaContext.FailureDescription(viewModel: HostViewModel, modifier: Modifier = Modifier) {
  boundary {
    scroll(
      modifier = modifier
        .fillMaxWidth()
        .heightIn(max = 240.dp)
        .background(
          color = theme[ThemeKeys.bannerSecondaryBackgroundError],
          shape = RoundedCornerShape(4.dp)
        )
        .padding(8.dp)
    ) {
      // Editor state is recreated whenever the failure description changes
      val text = state(viewModel.failure?.description) {
        // A null description becomes empty text, and editable = false keeps the editor
        // display-only.
        simpleEditor(Text.makeText(viewModel.failure?.description ?: ""), editable = false)
      }

      simpleEditorView(state = text)
    }
  }
}
