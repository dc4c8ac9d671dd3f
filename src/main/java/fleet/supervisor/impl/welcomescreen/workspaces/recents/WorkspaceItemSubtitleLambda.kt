/*
 * Emits a recent-workspace row's subtitle as a ColumnScope function object, showing the
 * workspace's shortPath() text in the secondaryText color.
 */
package fleet.supervisor.impl.welcomescreen.workspaces.recents

import androidx.compose.foundation.layout.ColumnScope

import fleet.compose.theme.components.ItemCellColors
import fleet.frontend.workspace.RecentWorkspace
import fleet.frontend.workspace.shortPath
import fleet.supervisor.api.components.WelcomeScreenListItemSubtitleView

internal class WorkspaceItemSubtitleLambda(
    private val workspace: RecentWorkspace,
    private val colors: ItemCellColors
) : Function1<ColumnScope, Unit> {
    /**
     * The column scope serves only as the receiver, and the subtitle view is its single child.
     */
    override fun invoke(columnScope: ColumnScope) {
        with(columnScope) {
            WelcomeScreenListItemSubtitleView(workspace.shortPath(), colors.secondaryText)
        }
    }
}
