/*
 * Builds a presenter whose callback copies a recent workspace's locations to the clipboard. The
 * copy runs in a saga launched on the plugin scope, which supplies the window manager the
 * clipboard call needs.
 */
package fleet.supervisor.impl.welcomescreen.workspaces.recents

import fleet.frontend.clipboard.putToClipboard
import fleet.frontend.workspace.RecentWorkspace
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.model.ActionBuilder
import noria.model.Presenter
import noria.windowManagement.extensions.windowManager

internal class CopyPathActionBuilder(private val pluginScope: PluginScope, private val workspace: RecentWorkspace) : Function1<ActionBuilder<Unit>, Presenter<Unit>> {
  override fun invoke(actionBuilder: ActionBuilder<Unit>): Presenter<Unit> {
    return actionBuilder.callback {
      pluginScope.saga {
        // The workspace's whole locations value is handed over as is, rather than a single path.
        putToClipboard(windowManager(), workspace.locations)
      }
    }
  }
}
