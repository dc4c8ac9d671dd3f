/*
 * Decides whether a recent workspace row shows its "more" view, which appears when the row is
 * active or the workspace has a remote status.
 */
package fleet.supervisor.impl.welcomescreen.workspaces.recents

import androidx.compose.foundation.layout.RowScope
import fleet.compose.theme.components.ItemOpts
import fleet.frontend.workspace.RecentWorkspace
import fleet.supervisor.impl.welcomescreen.workspaces.WorkspacesViewModel
import noria.NoriaContext

internal class WorkspaceItemViewMore(private val workspace: RecentWorkspace, private val opts: ItemOpts, private val isMenuVisible: Boolean, private val viewModel: WorkspacesViewModel) : Function1<RowScope, Unit> {
  override fun invoke(rowScope: RowScope) {
    val remoteStatus = workspace.remoteStatus
    // The wrapped opts do not include the open menu, so the menu flag is added here to keep the
    // view up while the menu shows.
    val isActive = opts.isHovered || opts.isSelected || opts.isCursor || isMenuVisible
    // An idle row with a remote status still renders the view, with isActive false, while an idle
    // row without a remote status renders nothing.
    if (isActive || remoteStatus != null) {
      // The row scope is also the Noria context the "more" view renders into
      (rowScope as NoriaContext).WorkspaceItemMoreView(isActive, remoteStatus, workspace, viewModel)
    }
  }
}
