/*
 * Renders the recent-workspaces header as a row of equal-width buttons: Open, Clone from Git, New
 * File, and Create with AI when aiProjectTemplateAvailable() returns true. The clone action is
 * built once in the outer view, registered on the row as a context action and passed to its
 * button, so both paths run the same view-model callback. The other buttons dispatch a common
 * trigger or an action id through the ambient actionContext.
 */
package fleet.supervisor.impl.welcomescreen.workspaces.recents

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
import fleet.supervisor.api.components.PrimaryAiHeaderButton
import fleet.supervisor.api.components.PrimaryHeaderButton
import fleet.supervisor.impl.welcomescreen.workspaces.WorkspaceActionId
import fleet.supervisor.impl.welcomescreen.workspaces.WorkspacesViewModel
import noria.NoriaContext
import noria.model.Action
import noria.model.CommonTrigger
import noria.model.buildAction
import noria.model.performAction
import noria.ui.core.boundary

@Composable
fun NoriaContext.RecentWorkspacesQuickActionsView(
  viewModel: WorkspacesViewModel,
  modifier: Modifier = Modifier
) {
  boundary {
    // The action's callback calls viewModel.startCloneFromGit(), and this one object serves both
    // as the row's context action and as the clone button's click target.
    val actions = buildAction(WorkspaceActionId.CloneFromGit.id, "Clone From Git…") {
      callback {
        viewModel.startCloneFromGit()
      }
    }

    Row(
      modifier.focusGroup().contextActions(actions),
      horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
      // Each button has weight(1f), so the row's width left after the 12 dp gaps is split evenly:
      // three ways when the AI check is false, four when it is true.
      OpenAction(Modifier.weight(1f))
      CloneFromGitAction(actions, Modifier.weight(1f))
      NewFileAction(Modifier.weight(1f))
      if (aiProjectTemplateAvailable()) {
        CreateWithAiAction(Modifier.weight(1f))
      }
    }
  }
}

@Composable
private fun NoriaContext.OpenAction(modifier: Modifier = Modifier) {
  boundary {
    PrimaryHeaderButton(
      icon = IconKeys.folder,
      text = "Open…",
      modifier = modifier,
    ) {
      performAction(actionContext, CommonTrigger.Open)
    }
  }
}

@Composable
private fun NoriaContext.CloneFromGitAction(action: Action, modifier: Modifier = Modifier) {
  boundary {
    // remember keeps one collector across recompositions. The modifier below attaches it to the
    // button, and the click collects context from it at that moment instead of using the ambient
    // actionContext.
    val collector = remember { ActionContextCollector() }
    PrimaryHeaderButton(
      icon = IconKeys.Vcs.vcs,
      text = "Clone from Git…",
      modifier = modifier.actionContextCollector(collector),
    ) {
      performAction(collector.collectActionContext(), action)
    }
  }
}

@Composable
private fun NoriaContext.NewFileAction(modifier: Modifier = Modifier) {
  boundary {
    PrimaryHeaderButton(
      icon = IconKeys.add,
      text = "New File",
      modifier = modifier,
    ) {
      performAction(actionContext, CommonTrigger.NewFile)
    }
  }
}

@Composable
private fun NoriaContext.CreateWithAiAction(modifier: Modifier = Modifier) {
  boundary {
    PrimaryAiHeaderButton(
      icon = IconKeys.Ai.assistant,
      text = "Create with AI…",
      modifier = modifier,
    ) {
      // Dispatches by the AI chat-tab action id rather than by a CommonTrigger as the Open and New
      // File buttons do.
      performAction(actionContext, AiFrontendActionIds.aiProjectChatTab.id)
    }
  }
}
