/*
 * Renders a row of equal-width header buttons for a host's workspace quick actions: open, clone
 * from Git, new workspace and, conditionally, create with AI. The clone action is built once,
 * registered as a context action on the row and passed to the clone button, which performs it
 * through the action context collected at its own position. Open and clone are enabled only while
 * viewModel.remoteFsService is non-null, new workspace only while the host status is Connected,
 * and the AI button appears only when aiProjectTemplateAvailable() returns true.
 */
package fleet.supervisor.impl.welcomescreen.host.hostworkspaces

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.common.ai.aiProjectTemplateAvailable
import fleet.compose.foundation.contextActions
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.actionContextCollector
import fleet.frontend.ai.AiFrontendActionIds
import fleet.frontend.icons.IconKeys
import fleet.frontend.localPluginScope
import fleet.frontend.ui.layout.window.localWindowEntity
import fleet.supervisor.api.components.HostStatus
import fleet.supervisor.api.components.PrimaryAiHeaderButton
import fleet.supervisor.api.components.PrimaryHeaderButton
import fleet.supervisor.impl.welcomescreen.host.HostViewModel
import fleet.supervisor.impl.welcomescreen.workspaces.WorkspaceActionId

import noria.NoriaContext
import noria.model.Action
import noria.model.CommonTrigger
import noria.model.buildAction
import noria.model.performAction

@Composable
fun NoriaContext.HostWorkspacesQuickActionsView(viewModel: HostViewModel, modifier: Modifier = Modifier) {
    val cloneFromGit = buildAction(
        WorkspaceActionId.CloneFromGit.id,
        "Clone From Git…"
    ) {
        // The callback is attached only while remoteFsService is non-null, matching the enabled
        // flag of the clone button.
        dynamic {
            if (viewModel.remoteFsService != null) {
                callback {
                    viewModel.navigateToCloneFromGit()
                }
            }
        }
    }

    // Registering cloneFromGit on the row makes the same action reachable from the row's context,
    // not only from its button.
    Row(
        modifier = modifier.contextActions(cloneFromGit).focusGroup(),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Each button takes weight 1f, so the width splits into four equal shares when the AI
        // button is shown and three otherwise.
        OpenAction(viewModel = viewModel, modifier = Modifier.weight(1f))
        CloneFromGitAction(viewModel = viewModel, modifier = Modifier.weight(1f), action = cloneFromGit)
        NewWorkspaceAction(viewModel = viewModel, modifier = Modifier.weight(1f))

        if (aiProjectTemplateAvailable()) {
            CreateWithAiAction(modifier = Modifier.weight(1f))
        }
    }
}

@Composable
private fun NoriaContext.OpenAction(viewModel: HostViewModel, modifier: Modifier = Modifier) {
    PrimaryHeaderButton(
        modifier = modifier,
        icon = IconKeys.folder,
        text = "Open…",
        enabled = viewModel.remoteFsService != null,
        onClick = { actionContext.performAction(CommonTrigger.Open) }
    )
}

@Composable
private fun NoriaContext.CloneFromGitAction(viewModel: HostViewModel, action: Action, modifier: Modifier = Modifier) {
    // remember keeps one collector across recompositions, so the modifier and the click handler
    // refer to the same instance.
    val actionContextCollector = remember { ActionContextCollector() }

    PrimaryHeaderButton(
        modifier = modifier.actionContextCollector(actionContextCollector),
        icon = IconKeys.Vcs.vcs,
        text = "Clone from Git…",
        enabled = viewModel.remoteFsService != null,
        onClick = {
            actionContextCollector.collectActionContext().performAction(action)
        }
    )
}

@Composable
private fun NoriaContext.NewWorkspaceAction(viewModel: HostViewModel, modifier: Modifier = Modifier) {
    // Both values are read while composing, so the click lambda uses the values captured in this
    // composition.
    val pluginScope = getCurrent(localPluginScope)
    val windowEntity = getCurrent(localWindowEntity)

    PrimaryHeaderButton(
        modifier = modifier,
        icon = IconKeys.add,
        text = "New Workspace…",
        enabled = viewModel.hostStatus == HostStatus.Connected,
        onClick = { viewModel.createNewWorkspace(pluginScope, windowEntity) }
    )
}

@Composable
private fun NoriaContext.CreateWithAiAction(modifier: Modifier = Modifier) {
    // This button has no enabled flag, unlike the others.
    PrimaryAiHeaderButton(
        modifier = modifier,
        icon = IconKeys.Ai.assistant,
        text = "Create with AI…",
        onClick = { actionContext.performAction(AiFrontendActionIds.aiProjectChatTab.id) }
    )
}
