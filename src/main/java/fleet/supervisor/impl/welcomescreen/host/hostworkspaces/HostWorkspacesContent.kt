/*
 * Builds the welcome screen's selectable list of a host's recent workspaces and draws each row.
 * hostWorkspacesListModel turns the view model's workspaces into list items through
 * remoteWorkspacesListItems, and each item's content lambda draws RemoteWorkspaceItemView. That
 * row shows a title or an inline rename editor, a path subtitle and row actions, plus a "more"
 * button whose popup offers copy-path, rename and remove entries. Rename state, connection state
 * and menu visibility are read from HostViewModel while composing, so each row's look follows that
 * shared state.
 */
package fleet.supervisor.impl.welcomescreen.host.hostworkspaces

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.actionContextCollector
import fleet.compose.theme.components.Menu
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.ghostButtonStyle
import fleet.compose.theme.components.itemCellColors
import fleet.compose.theme.components.modifiers.tooltip
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.LocalPluginScope
import fleet.frontend.icons.IconKeys
import fleet.frontend.ui.components.ActionMenuItem
import fleet.frontend.workspace.OpenWorkspaceParams
import fleet.frontend.workspace.RecentWorkspace
import fleet.frontend.workspace.displayName
import fleet.frontend.workspace.shortPath
import fleet.kernel.saga
import fleet.supervisor.api.components.WelcomeScreenListItemSubtitleView
import fleet.supervisor.api.components.WelcomeScreenListItemTitleView
import fleet.supervisor.api.components.WelcomeScreenListItemView
import fleet.supervisor.api.components.WorkspaceRenameView
import fleet.supervisor.api.components.renameAction
import fleet.supervisor.api.components.speedSearchOptions
import fleet.supervisor.impl.welcomescreen.host.HostViewModel
import fleet.supervisor.impl.welcomescreen.workspaces.WorkspaceActionId
import fleet.supervisor.impl.welcomescreen.workspaces.recents.copyPathAction
import fleet.supervisor.impl.welcomescreen.workspaces.recents.deleteWorkspaceAction
import fleet.supervisor.impl.welcomescreen.workspaces.recents.textToMatch

import noria.NoriaContext
import noria.model.FleetActionIds
import noria.model.Propagate
import noria.model.performAction
import noria.ui.components.iconPopupButton
import noria.ui.components.list.ListItem
import noria.ui.components.list.ListModel
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.listModel
import noria.ui.core.boundary
import noria.ui.core.window
import noria.ui.withModifier

@Composable
fun NoriaContext.hostWorkspacesListModel(viewModel: HostViewModel): ListModel<RecentWorkspace> {
   // The plugin scope is read here, during composition, because onSelect runs later and outside
   // the composable, where LocalPluginScope.current cannot be read.
   val pluginScope = LocalPluginScope.current
   return listModel(
      items = remoteWorkspacesListItems(viewModel.workspaces, viewModel),
      viewOptions = ListViewOptions(themeAndColors = true, speedSearch = speedSearchOptions(viewModel = viewModel.searchViewModel)),
      onSelect = { workspaces ->
         pluginScope.saga {
            // Every selected workspace is opened against the same window. An empty selection opens
            // nothing, but Propagate.STOP is still returned.
            for (workspace in workspaces) {
               // The window id is read from the saga's action context when the saga runs, not when
               // the list is built.
               val params = OpenWorkspaceParams(actionContext.window.windowId)
               workspace.open(params)
            }
         }
         Propagate.STOP
      },
   )
}

@Composable
private fun remoteWorkspacesListItems(
   workspaces: Collection<RecentWorkspace>,
   viewModel: HostViewModel,
): List<ListItem<RecentWorkspace>> {
   // Each workspace's eid is passed as both the first and third ListItem arguments. textToMatch is
   // the text that speed search filters on. While the host is disconnected, rows are drawn at 40%
   // opacity but stay in the list.
   return workspaces.map { workspace ->
      ListItem(
         workspace.eid,
         workspace,
         workspace.eid,
         textToMatch = workspace.textToMatch,
         content = { opts ->
            val modifier = if (!viewModel.isConnected) Modifier.alpha(0.4f) else Modifier
            RemoteWorkspaceItemView(workspace, viewModel, opts, modifier)
         },
      )
   }
}

@Composable
internal fun NoriaContext.RemoteWorkspaceItemView(
   workspace: RecentWorkspace,
   viewModel: HostViewModel,
   opts: ItemOpts,
   modifier: Modifier = Modifier,
) {
   boundary {
      val isRenaming = viewModel.renameViewModel.isRenaming(workspace)
      val isMenuVisible = viewModel.isMenuVisible(workspace)
      // The colours come from a wrapped ItemOpts. Focus is hidden while the rename editor is open,
      // and the row counts as hovered while its menu is shown, so it keeps its hover fill then.
      val colors = itemCellColors(
         object : ItemOpts by opts {
            // These getters read the captured flags on every access instead of copying opts once.
            override val isFocused get() = opts.isFocused && !isRenaming
            override val isHovered get() = opts.isHovered || isMenuVisible
         }
      )
      // On the row modifier, the copy-path, delete and rename actions are attached to this
      // workspace. The background comes before the padding, so the rounded fill covers the padded
      // area too.
      WelcomeScreenListItemView(
         title = {
            Box(
               modifier = Modifier
                  .weight(1f)
                  .height(ghostButtonStyle().decorations.height),
               contentAlignment = Alignment.CenterStart,
            ) {
               // The Box height is fixed to the ghost button height, so swapping the title for the
               // rename editor does not change the row height.
               if (isRenaming) {
                  WorkspaceRenameView(workspace, viewModel.renameViewModel)
               } else {
                  WelcomeScreenListItemTitleView(text = workspace.displayName, color = colors.text)
               }
            }
         },
         subtitle = {
            WelcomeScreenListItemSubtitleView(text = shortPath(workspace), color = colors.secondaryText)
         },
         modifier = modifier
            .focusGroup()
            .copyPathAction(workspace)
            .deleteWorkspaceAction(workspace)
            .renameAction(workspace, viewModel.renameViewModel)
            .background(colors.fill, RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
         more = {
            if (opts.isHovered || opts.isSelected || opts.isCursor || isMenuVisible) {
               // The button is shown only when the row is hovered, selected or under the cursor,
               // or while its menu is open. The last case keeps the button in place while its
               // popup is showing.
               RemoteWorkspaceItemMoreView(workspace, viewModel)
            }
         },
      )
   }
}

@Composable
private fun NoriaContext.RemoteWorkspaceItemMoreView(
   workspace: RecentWorkspace,
   viewModel: HostViewModel,
   modifier: Modifier = Modifier,
) {
   boundary {
      // remember keeps one collector across recompositions. It is attached to the button and
      // handed to the popup's action items.
      val actionContextCollector = remember { ActionContextCollector() }
      val modifier = modifier
         .actionContextCollector(actionContextCollector)
         .tooltip("More…")
      withModifier(modifier) {
         iconPopupButton(
            iconKey = IconKeys.moreVertical,
            isActive = viewModel.isMenuVisible(workspace, this),
         ) {
            WorkspaceMorePopupView(workspace, actionContextCollector)
         }
      }
   }
}

@Composable
private fun NoriaContext.WorkspaceMorePopupView(
   workspace: RecentWorkspace, actionContextCollector: ActionContextCollector, modifier: Modifier = Modifier,
) {
   val locations = workspace.locations
   val items = buildList {
      // The copy-path entry and its separator appear only when the workspace has at least one
      // location. Rename and remove are always listed.
      if (locations.isNotEmpty()) {
         add(ActionMenuItem(actionId = WorkspaceActionId.CopyWorkspacePath.id, actionContextCollector = actionContextCollector))
         add(MenuItem.Separator)
      }
      add(ActionMenuItem(actionId = FleetActionIds.RenameWorkspace.id, actionContextCollector = actionContextCollector))
      // Unlike the two entries above, remove fires DeleteWorkspace through the activation context
      // it receives rather than through the collector.
      add(
         MenuItem.Action(
            text = "Remove from Recents…",
            textColor = ThemeKeys.textDangerous,
            onActivate = { ctx -> ctx.performAction(WorkspaceActionId.DeleteWorkspace.id) },
         ),
      )
   }
   Menu(items = items, modifier = modifier)
}
