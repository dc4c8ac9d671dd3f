/*
 * Builds the trailing part of a recent-workspace row as a RowScope function object. It shows a
 * remote-status label when there is one, then a "more" icon button whose popup lists workspace
 * actions. The button sits inside AnimatedVisibility, so it fades and slides in or out when its
 * visibility flag changes. Whether the popup is open is decided separately by the view model for
 * each workspace.
 */
package fleet.supervisor.impl.welcomescreen.workspaces.recents

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.actionContextCollector
import fleet.compose.theme.components.modifiers.tooltip
import fleet.frontend.icons.IconKeys
import fleet.frontend.workspace.RecentWorkspace
import fleet.frontend.workspace.WorkspaceRemoteStatus
import fleet.supervisor.impl.welcomescreen.workspaces.WorkspacesViewModel

import noria.ui.components.iconPopupButton

/**
 * Each instance captures one row's state, and invoking it with the row scope emits that row's
 * composables.
 */
internal class WorkspaceItemMoreRowLambda(
    private val remoteStatus: WorkspaceRemoteStatus?,
    private val isActive: Boolean,
    private val viewModel: WorkspacesViewModel,
    private val workspace: RecentWorkspace
) : Function1<RowScope, Unit> {
    override fun invoke(rowScope: RowScope) {
        with(rowScope) {
            if (remoteStatus != null) {
              WorkspaceRemoteLabel(remoteStatus)
            }
            // With no remote status the button always shows; with one, it follows isActive. For
            // example, a null status gives true, while a non-null status with isActive false gives
            // false.
            val visible = remoteStatus?.let { isActive } ?: true
            // Enter and exit both last 150 ms, pairing a fade with a horizontal expand or shrink,
            // eased out on entry and eased in on exit.
            AnimatedVisibility(visible, enter = fadeIn(tween(150,
                  easing = EaseOut)).plus(expandHorizontally(tween(150,
                  easing = EaseOut))), exit = fadeOut(tween(150,
                  easing = EaseIn)).plus(shrinkHorizontally(tween(150,
                  easing = EaseIn)))) {
              // remember keeps one collector across recompositions, and that same instance goes to
              // both the button modifier and the popup view.
              val actionContextCollector = remember { ActionContextCollector() }
              // The popup's open state comes from the view model for this workspace, with the
              // AnimatedVisibility scope passed as this.
              iconPopupButton(IconKeys.moreVertical, Modifier.actionContextCollector(actionContextCollector).tooltip("More…").padding(start = 6.dp), visible = viewModel.isMenuVisible(workspace, this)) {
                  WorkspaceMorePopupView(workspace, actionContextCollector)
              }
            }
        }
    }
}
