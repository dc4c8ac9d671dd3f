/*
 * Emits the title area of a recent-workspace row as a box that fills the remaining row width. It
 * shows either an inline rename editor or the workspace's display name, chosen by the isRenaming
 * flag captured at construction.
 */
package fleet.supervisor.impl.welcomescreen.workspaces.recents

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ghostButtonStyle
import fleet.frontend.workspace.RecentWorkspace
import fleet.frontend.workspace.displayName
import fleet.supervisor.api.components.WelcomeScreenListItemTitleView
import fleet.supervisor.api.components.WorkspaceRenameView
import fleet.supervisor.impl.welcomescreen.workspaces.WorkspacesViewModel

internal class WorkspaceItemRowLambda(
    private val isRenaming: Boolean,
    private val workspace: RecentWorkspace,
    private val viewModel: WorkspacesViewModel,
    private val colors: ItemCellColors
) : Function1<RowScope, Unit> {
    override fun invoke(rowScope: RowScope) {
        with(rowScope) {
            // weight(1f) takes the width left over by the other row children. The height is fixed
            // to the ghost button decoration height, so both branches get a box of the same
            // height.
            Box(Modifier.weight(1f).height(height = ghostButtonStyle().decorations.height), contentAlignment = Alignment.CenterStart) {
              if (isRenaming) {
                // Rename input goes through viewModel.renameViewModel, together with the workspace
                // being renamed.
                WorkspaceRenameView(workspace, viewModel.renameViewModel)
              } else {
                // The title uses the text color from the row's ItemCellColors.
                WelcomeScreenListItemTitleView(workspace.displayName, colors.text)
              }
            }
        }
    }
}
