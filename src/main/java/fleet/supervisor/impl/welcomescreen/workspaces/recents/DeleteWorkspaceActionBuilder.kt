/*
 * Builds a presenter whose callback deletes a recent workspace by calling its onDelete handler.
 * The handler runs in a saga on the plugin scope, with the workspace passed to saga, and nothing
 * runs until the callback fires.
 */
package fleet.supervisor.impl.welcomescreen.workspaces.recents

import fleet.frontend.workspace.RecentWorkspace
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.model.ActionBuilder
import noria.model.Presenter

internal class DeleteWorkspaceActionBuilder(private val pluginScope: PluginScope, private val workspace: RecentWorkspace) : Function1<ActionBuilder<Unit>, Presenter<Unit>> {
  override fun invoke(actionBuilder: ActionBuilder<Unit>): Presenter<Unit> {
    return actionBuilder.callback {
      pluginScope.saga(workspace) {
        workspace.onDelete()
      }
    }
  }
}
