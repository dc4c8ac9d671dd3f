// Stand-in for the host: the inline editor that renames a recent workspace.
package fleet.frontend.ui.workspaces

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.entity
import fleet.compose.foundation.autoFocus
import fleet.compose.foundation.overrideContextActions
import fleet.frontend.workspace.RecentWorkspace
import noria.NoriaContext
import noria.StateCell
import noria.model.Action
import noria.model.ActionId
import noria.model.ActionPresentation
import noria.model.CommonTrigger
import noria.model.Propagate
import noria.model.components.TextInputData
import noria.set
import noria.state
import noria.ui.components.TextInputStyle
import noria.ui.components.textInput
import noria.ui.components.textInputModel

/**
 * Edits the given name of the workspace under [workspaceId] ([originalName] shows while it is
 * blank). Confirm renames it and ends the editing, Cancel ends it unchanged.
 */
@Composable
fun NoriaContext.workspaceRenameInput(
  workspaceId: String,
  isRenaming: StateCell<Boolean>,
  style: TextInputStyle,
  modifier: Modifier = Modifier,
  originalName: String? = null,
) {
  val workspace = entity(RecentWorkspace.workspaceId, workspaceId) ?: return
  val input = state(workspaceId) { TextInputData(content = workspace.name.orEmpty()) }
  val confirm = Action(ActionId("workspace-rename.confirm"), emptySet(), ActionPresentation("Rename"), setOf(CommonTrigger.Confirm)) {
    workspace.rename(input.peek().content)
    isRenaming set false
    Propagate.STOP
  }
  val cancel = Action(ActionId("workspace-rename.cancel"), emptySet(), ActionPresentation("Cancel Rename"), setOf(CommonTrigger.Cancel)) {
    isRenaming set false
    Propagate.STOP
  }
  textInput(
    textInputModel = textInputModel(input),
    modifier = modifier.overrideContextActions(confirm, cancel).autoFocus(),
    placeholder = originalName,
    style = style,
  )
}
