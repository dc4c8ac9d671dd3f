/*
 * Builds the welcome screen's list of recent workspaces and the views and menus for each row. Each
 * RecentWorkspace in the view model becomes a ListItem whose renderer draws a rounded row with a
 * title, a subtitle and a "more" area. Clicking an item starts a saga in the plugin scope that
 * opens the workspace in the list's window. Selection is a lens over the remembered list state,
 * read and written through the view model. Speed search matches against text made from the
 * prettified locations plus the display name.
 */
package fleet.supervisor.impl.welcomescreen.workspaces.recents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.noriaComposed
import androidx.compose.ui.platform.LocalFileManager
import androidx.compose.ui.unit.dp
import fleet.api.ProtocolPath
import fleet.common.fs.collapseUserHome
import fleet.compose.foundation.contextActions
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.Menu
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.itemCellColors
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.fsd.localFileAddress
import fleet.frontend.localPluginScope
import fleet.frontend.ui.components.ActionMenuItem
import fleet.frontend.workspace.OpenWorkspaceParams
import fleet.frontend.workspace.RecentWorkspace
import fleet.frontend.workspace.displayName
import fleet.frontend.workspace.isRenamed
import fleet.frontend.workspace.WorkspaceRemoteStatus
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.supervisor.api.components.WelcomeScreenListItemView
import fleet.supervisor.api.components.renameAction
import fleet.supervisor.api.components.speedSearchOptions
import fleet.supervisor.impl.welcomescreen.workspaces.WorkspaceActionId
import fleet.supervisor.impl.welcomescreen.workspaces.WorkspacesViewModel
import java.nio.file.Path
import noria.NoriaContext
import noria.lens
import noria.model.FleetActionIds
import noria.model.buildAction
import noria.ui.components.list.ListItem
import noria.ui.components.list.ListModel
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.defaultListState
import noria.ui.components.list.listModel
import noria.ui.core.boundary
import noria.ui.core.window
import noria.ui.events.HandlerScope
import noria.windowManagement.extensions.displayName
import noria.windowManagement.extensions.revealFileInManager

/**
 * Collects the plugin scope, list state and items during composition, then hands them to
 * listModel; the click lambda only closes over the plugin scope captured here.
 */
@Composable
fun NoriaContext.recentWorkspacesListModel(viewModel: WorkspacesViewModel): ListModel<RecentWorkspace> {
  val pluginScope = getCurrent(localPluginScope)
  val rememberedListState = defaultListState()
  val workspacesListItems = workspacesListItems(viewModel)

  // The getter receives this context, the remembered state and the view model, while the setter
  // receives only the view model, so writing a selection goes straight to the view model.
  val selection = lens(
    rememberedListState,
    getter = RecentWorkspacesListSelectionGetter(this, rememberedListState, viewModel),
    setter = RecentWorkspacesListSelection(viewModel)
  )

  // Pinned items are turned on, and speed search is bound to the view model's searchViewModel,
  // which filters using each item's textToMatch.
  val listOptions = ListViewOptions(
    pinnedItems = true,
    speedSearch = speedSearchOptions(viewModel = viewModel.searchViewModel),
  )

  // onClick ignores its second argument; every click opens the clicked workspace.
  return listModel(
    items = workspacesListItems,
    selection = selection,
    view = listOptions,
    onClick = { item, _ -> listClickHandler(pluginScope, item) },
  )
}

/**
 * Opens the workspace in the list's window, as the host's own list does.
 */
private fun HandlerScope.listClickHandler(pluginScope: PluginScope, workspace: RecentWorkspace) {
  // The window id comes from the handler's action context, so the workspace opens in the window
  // whose list was clicked.
  val params = OpenWorkspaceParams(actionContext.window.windowId)
  // The open call runs inside a saga in the plugin scope, and the handler returns without waiting
  // for it.
  pluginScope.saga { workspace.open(params) }
}

/**
 * Converts the list of [RecentWorkspace]s to a list of corresponding [ListItem]s.
 */
@Composable
fun workspacesListItems(viewModel: WorkspacesViewModel): List<ListItem<RecentWorkspace>> =
  viewModel.workspaces.map { workspace ->
    ListItem(
      item = workspace,
      key = workspace,
      eid = workspace.eid,
      textToMatch = workspace.textToMatch,
      renderer = { opts -> WorkspaceItemView(workspace, viewModel, opts) },
    )
  }

@Composable
private fun NoriaContext.WorkspaceItemView(
  workspace: RecentWorkspace,
  viewModel: WorkspacesViewModel,
  opts: ItemOpts,
  modifier: Modifier = Modifier,
) = boundary {
  // Both flags are read per item from the view model, so each row restyles on its own when its
  // rename or menu state changes.
  val isRenaming = viewModel.renameViewModel.isRenaming(workspace)
  val isMenuVisible = viewModel.isMenuVisible(workspace)
  // Focus styling is dropped while the item is renamed, and an open menu counts as hover
  val colors = itemCellColors(RenamingItemOpts(opts, isRenaming, isMenuVisible))

  // Context actions are attached only to the cursor row, so their shortcuts act on that workspace
  // alone; any other row keeps the caller's modifier unchanged.
  val customModifier =
    if (opts.isCursor) {
      modifier
        .copyPathAction(workspace)
        .deleteWorkspaceAction(workspace).renameAction(workspace, viewModel.renameViewModel)
    } else {
      modifier
    }
  // The background is applied before the padding, so the 8dp rounded fill also covers the 12dp by
  // 8dp padding around the content.
  val itemBackgroundModifier = customModifier
    .background(colors.fill, RoundedCornerShape(8.dp))
    .padding(horizontal = 12.dp, vertical = 8.dp)

  WelcomeScreenListItemView(
    title = WorkspaceItemRowLambda(isRenaming, workspace, viewModel, colors),
    subtitle = WorkspaceItemSubtitleLambda(workspace, colors),
    modifier = itemBackgroundModifier,
    more = WorkspaceItemViewMore(workspace, opts, isMenuVisible, viewModel),
  )
}

@Composable
internal fun NoriaContext.WorkspaceItemMoreView(
  isActive: Boolean,
  remoteStatus: WorkspaceRemoteStatus?,
  workspace: RecentWorkspace,
  viewModel: WorkspacesViewModel,
  modifier: Modifier = Modifier,
) = boundary {
  // Lays out the row's trailing content, supplied by WorkspaceItemMoreRowLambda, in a row with its
  // children vertically centred.
  Row(
    modifier = modifier,
    verticalAlignment = Alignment.CenterVertically
  ) {
    WorkspaceItemMoreRowLambda(remoteStatus, isActive, viewModel, workspace)(this)
  }
}

@Composable
internal fun NoriaContext.WorkspaceRemoteLabel(
  remoteStatus: WorkspaceRemoteStatus,
  modifier: Modifier = Modifier,
) = boundary {
  // Label colours are chosen by the exact supervisor name string. For example, "Docker" selects
  // the Docker keys, and any name not listed falls back to the WSL keys.
  val backgroundColorKey = when (remoteStatus.supervisorName) {
    "WSL" -> ThemeKeys.remoteLabelBackgroundWSL
    "SSH" -> ThemeKeys.remotLabelBackgroundSSH
    "CodeCanvas" -> ThemeKeys.remoteLabelBackgroundSpace
    "Docker" -> ThemeKeys.remoteLabelBackgroundDocker
    else -> ThemeKeys.remoteLabelBackgroundWSL
  }
  // This when must list the same names as the background mapping above it; otherwise a label could
  // pair one supervisor's background with another's text colour.
  val textColorKey = when (remoteStatus.supervisorName) {
    "WSL" -> ThemeKeys.remoteLabelTextWSL
    "SSH" -> ThemeKeys.remoteLabelTextSSH
    "CodeCanvas" -> ThemeKeys.remoteLabelTextSpace
    "Docker" -> ThemeKeys.remoteLabelTextDocker
    else -> ThemeKeys.remoteLabelTextWSL
  }
  // As in the item row, padding follows the background, so the 4dp rounded fill wraps the text
  // plus its 6dp by 2dp padding.
  UiText(
    text = remoteStatus.displayName(),
    color = theme[textColorKey],
    modifier = modifier
      .background(
        theme[backgroundColorKey],
        RoundedCornerShape(4.dp)
      )
      .padding(horizontal = 6.dp, vertical = 2.dp),
    style = TextStyleKeys.small
  )
}

@Composable
internal fun NoriaContext.WorkspaceMorePopupView(
  workspace: RecentWorkspace,
  actionContextCollector: ActionContextCollector,
  modifier: Modifier = Modifier,
) {
  // The file manager can be null, and in that case the "Open in" entry is left out of the menu.
  val fileManager = getCurrent(LocalFileManager)
  val locations = workspace.locations
  // Menu order: when the workspace has locations, "Open in" (when shown), Copy Path and a
  // separator come first, then Rename and Remove always follow. A workspace with no locations gets
  // only Rename and Remove.
  val menuItems = buildList {
    if (locations.isNotEmpty()) {
      // The reveal entry is offered only when a file manager exists and the workspace has no
      // remote status.
      if (fileManager != null && workspace.remoteStatus == null) {
        add(
          MenuItem.Action(
            text = "Open in ${fileManager.displayName}",
            onClick = {
              locations.forEach {
                // Every location is revealed, one file manager call each; a protocol path is
                // revealed at its local file address, as prettifiedLocation shows it.
                val nioPath = Path.of(ProtocolPath.ofOrNull(it)?.let(::localFileAddress) ?: it)
                revealFileInManager(fileManager, nioPath)
              }
            }
          )
        )
      }
      // Uses the same action id that copyPathAction registers, so the menu entry is resolved
      // through the collected action context rather than run directly here.
      add(ActionMenuItem(WorkspaceActionId.CopyWorkspacePath.id, actionContextCollector))
      add(MenuItem.Separator)
    }
    add(
      ActionMenuItem(FleetActionIds.RenameWorkspace.id, actionContextCollector)
    )
    add(
      MenuItem.Action(
        text = "Remove from Recents…",
        onClick = { WorkspaceMorePopupDeleteAction(it) },
        textColor = ThemeKeys.textDangerous,
      )
    )
  }
  Menu(
    items = menuItems,
    modifier = modifier,
  )
}

/**
 * noriaComposed is needed to read the plugin scope from the composition; the action body is
 * delegated to DeleteWorkspaceActionBuilder under the DeleteWorkspace id.
 */
fun Modifier.deleteWorkspaceAction(workspace: RecentWorkspace): Modifier = noriaComposed { noriaContext ->
  val pluginScope = noriaContext.getCurrent(localPluginScope)

  contextActions(
    buildAction(WorkspaceActionId.DeleteWorkspace.id, "Remove from Recents…") {
      DeleteWorkspaceActionBuilder(pluginScope, workspace)(this)
    }
  )
}

/**
 * Mirrors deleteWorkspaceAction, registering the CopyWorkspacePath id with CopyPathActionBuilder.
 */
fun Modifier.copyPathAction(workspace: RecentWorkspace): Modifier = noriaComposed { noriaContext ->
  val pluginScope = noriaContext.getCurrent(localPluginScope)

  contextActions(
    buildAction(WorkspaceActionId.CopyWorkspacePath.id, "Copy Path") {
      CopyPathActionBuilder(pluginScope, workspace)(this)
    }
  )
}

/**
 * Text for speed search: the prettified locations followed by the display name, joined into one string.
 */
val RecentWorkspace.textToMatch: String
  get() = (prettifiedLocation() + displayName).joinToString(" ")

/**
 * Each location that parses as a protocol path is turned into a local file address with the user
 * home collapsed. If parsing or collapsing yields null, the raw string is kept.
 */
private fun RecentWorkspace.prettifiedLocation(): List<String> {
  val trimmed = locations.map {
    ProtocolPath.ofOrNull(it)?.let { path ->
      val address = localFileAddress(path)
      collapseUserHome(address) ?: it
    } ?: it
  }
  // When the workspace has not been renamed and has exactly one location ending with its display
  // name, that name is cut off the end. For example, "~/projects/demo" with the name "demo"
  // becomes "~/projects/", and textToMatch then reads "~/projects/ demo". Renamed workspaces and
  // multi-location workspaces keep their full paths.
  return if (!isRenamed && trimmed.size == 1 && trimmed.single().endsWith(displayName)) {
    listOf(trimmed.single().dropLast(displayName.length))
  } else {
    trimmed
  }
}
