/*
 * Maps each workspace action to its string action identifier, wrapped as an ActionId.
 */
package fleet.supervisor.impl.welcomescreen.workspaces

import noria.model.ActionId

enum class WorkspaceActionId(value: String) {
  CloneFromGit("open-clone-from-git"),
  EditConnection("edit-connection"),
  DeleteWorkspace("delete-workspace"),
  CopyWorkspacePath("copy-workspace-path");

  val id: ActionId = ActionId(value)
}
