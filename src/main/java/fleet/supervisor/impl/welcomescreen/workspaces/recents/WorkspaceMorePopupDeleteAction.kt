/*
 * Handles the delete entry of a workspace's more popup by dispatching the DeleteWorkspace action
 * id through the action context instead of deleting directly.
 */
package fleet.supervisor.impl.welcomescreen.workspaces.recents

import fleet.supervisor.impl.welcomescreen.workspaces.WorkspaceActionId
import noria.model.ActionContext
import noria.model.performAction

internal object WorkspaceMorePopupDeleteAction : Function1<ActionContext, Unit> {
  override fun invoke(actionContext: ActionContext) {
    actionContext.performAction(WorkspaceActionId.DeleteWorkspace.id)
  }
}
