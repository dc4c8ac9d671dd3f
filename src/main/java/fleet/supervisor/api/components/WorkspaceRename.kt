/*
 * Shows a rename input for one workspace and adds a context action that starts the rename. Both
 * talk to a shared WorkspaceRenameViewModel. The action sets the view model's current workspace.
 * The view then sees its renaming flag turn true, because that flag is computed from the view
 * model.
 */
package fleet.supervisor.api.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.foundation.contextActions
import fleet.compose.theme.layout.outset
import fleet.frontend.ui.workspaces.workspaceRenameInput
import fleet.frontend.workspace.RecentWorkspace

import noria.NoriaContext
import noria.state
import noria.model.FleetActionIds
import noria.model.buildAction
import noria.ui.components.borderlessTransparentTextInputStyle
import noria.ui.core.boundary

@Composable
fun NoriaContext.WorkspaceRenameView(
  workspace: RecentWorkspace,
  viewModel: WorkspaceRenameViewModel,
  modifier: Modifier = Modifier,
) {
  boundary {
    // The view needs a workspace with an id; checkNotNull throws IllegalStateException when
    // workspaceId is null.
    val workspaceId = checkNotNull(workspace.workspaceId)
    // Reads whether this workspace is being renamed; writes start or end the rename in the view model
    val isRenaming = state({
      viewModel.workspaceId == workspaceId
    }) {
      // `it` applies the incoming update to the current flag. True makes this workspace the
      // current one, replacing any other. False clears the view model whichever workspace it
      // holds.
      val isRenaming = it(viewModel.workspaceId == workspaceId)
      if (isRenaming) {
        viewModel.startRenaming(workspace)
      }
      else {
        viewModel.endRenaming()
      }
    }

    workspaceRenameInput(
      workspaceId = workspaceId,
      isRenaming = isRenaming,
      style = borderlessTransparentTextInputStyle(),
      modifier = modifier.outset(vertical = 4.dp),
      originalName = viewModel.originalName,
    )
  }
}

/**
 * The "Rename…" callback makes this workspace current, and any WorkspaceRenameView for it sharing
 * this view model then reads its flag as true.
 */
fun Modifier.renameAction(workspace: RecentWorkspace, viewModel: WorkspaceRenameViewModel): Modifier {
  return contextActions(actions = arrayOf(
    buildAction(actionId = FleetActionIds.RenameWorkspace.id, name = "Rename…") {
      callback {
        viewModel.startRenaming(workspace)
      }
    }
  ))
}
