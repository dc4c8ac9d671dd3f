/*
 * Renders the welcome screen's list of available ship hosts, where each row shows the host's
 * status, its title and a "more" popup menu. ExistingConnectionsContent reads every
 * ShipHostEntity, and shipHostsListItems keeps only the available hosts and wraps each one in a
 * ListItem. Each ListItem builds its own HostViewModel, which feeds both ShipHostItemView and
 * ShipHostMoreMenu. Opening a row writes the host's latest use date asynchronously and then
 * dispatches the select-sidebar action. Menu entries call HostViewModel methods or write entities
 * through pluginScope.changeAsync.
 */
package fleet.supervisor.impl.welcomescreen.connections.existingconnections

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import fleet.common.isInternalMode
import fleet.compose.foundation.contextActions
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.Menu
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.itemCellColors
import fleet.compose.theme.components.modifiers.tooltip
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.actions.windowEntity
import fleet.frontend.icons.IconKeys
import fleet.frontend.localPluginScope
import fleet.frontend.ui.layout.window.localWindowEntity
import fleet.supervisor.api.ShipHostEntity
import fleet.supervisor.api.components.HostStatus
import fleet.supervisor.api.components.HostStatusView
import fleet.supervisor.impl.ship.ShipHostFailureEntity
import fleet.supervisor.impl.ship.failure
import fleet.supervisor.impl.ship.isAvailable
import fleet.supervisor.impl.welcomescreen.WelcomeScreenActionIds
import fleet.supervisor.impl.welcomescreen.WelcomeScreenInternalDataKeys
import fleet.supervisor.impl.welcomescreen.connections.ConnectionsViewModel
import fleet.supervisor.impl.welcomescreen.host.HostViewModel
import fleet.supervisor.impl.welcomescreen.host.toWelcomeScreenItemKey
import fleet.supervisor.impl.welcomescreen.workspaces.WorkspaceActionId
import noria.NoriaContext
import noria.memo
import noria.remember
import noria.model.Propagate
import noria.model.buildAction
import noria.model.performAction
import noria.ui.withModifier
import noria.ui.components.iconPopupButton
import noria.ui.components.list.ListItem
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.listModel
import noria.ui.components.list.listView
import noria.ui.core.boundary

@Composable
fun NoriaContext.ExistingConnectionsContent(viewModel: ConnectionsViewModel, modifier: Modifier = Modifier) =
  boundary {

    // Reads every host entity here; unavailable hosts are dropped later in shipHostsListItems and
    // never reach the list.
    val hosts = ShipHostEntity.all()

    val pluginScope = localPluginScope.current

    // Opening a host stamps its last use and selects it in the sidebar
    val listModel = listModel(items = shipHostsListItems(viewModel, hosts), options = ListViewOptions(true)) { list ->
      list.firstOrNull()?.let { host ->
        pluginScope.changeAsync {
          set(host, ShipHostEntity.latestUseDate, System.currentTimeMillis())
        }

        // The sidebar key is put into the action context so the SelectSideBarItem handler knows
        // which item to select. Only the first opened host is used, so opening several rows at
        // once selects just one.
        performAction(actionContext.put(WelcomeScreenInternalDataKeys.sideBarKey, host.toWelcomeScreenItemKey()), WelcomeScreenActionIds.SelectSideBarItem.id)
      }
        // STOP is returned even when the opened list is empty, so the open event never propagates
        // further.
        Propagate.STOP
    }

    // Tying the list to contentFocusRequester lets ConnectionsViewModel move keyboard focus into
    // this list.
    listView(listModel, modifier.focusRequester(viewModel.contentFocusRequester), focusable = true)
  }



/**
 * The entity id serves as both the item key and the filter text, so typing to filter matches
 * against the id, not the displayed title.
 */
private fun shipHostsListItems(viewModel: ConnectionsViewModel, entities: Collection<ShipHostEntity>): List<ListItem<ShipHostEntity>> {
  return entities
    .filter { it.isAvailable }
    .map { host ->
      ListItem(key = host.eid, item = host, textToFilterFor = host.eid) {
        // remember(Unit) keeps a single HostViewModel for this row across recompositions instead
        // of building a new one each time.
        val hostViewModel = remember(Unit) { HostViewModel(host) }
        ShipHostItemView(viewModel, hostViewModel, opts = it)
      }
    }
}


@Composable
private fun NoriaContext.ShipHostItemView(viewModel: ConnectionsViewModel, hostViewModel: HostViewModel, opts: ItemOpts, modifier: Modifier = Modifier) {
  val colors = itemCellColors(opts)

  // The callback is attached only while canBeEdited holds; otherwise the Edit action is built with
  // no callback to run.
  val editConnection = buildAction(WorkspaceActionId.EditConnection.id, "Edit…") {
    dynamic {
      if (hostViewModel.canBeEdited) {
        callback {
          viewModel.navigateToEditConnection(hostViewModel.host)
        }
      }
    }
  }

  // focusGroup treats the row and its more button as one focus unit, and contextActions exposes
  // the Edit action on the row.
  Row(modifier = modifier
    .focusGroup()
    .contextActions(editConnection)
    .background(colors.fill, RoundedCornerShape(8.dp))
    .padding(horizontal = 12.dp, vertical = 8.dp),
      horizontalArrangement = Arrangement.spacedBy(6.dp),
      verticalAlignment = Alignment.CenterVertically
  ) {

    HostStatusView(hostViewModel.hostStatus, modifier)

    val displayName = memo { hostViewModel.title }

    // weight(1f) gives the name all remaining width, which pushes the more button to the row's
    // end.
    UiText(text = displayName,
                     color = colors.text,
                     style = TextStyleKeys.defaultBold,
                     modifier = Modifier.weight(1f))

    ShipHostMoreButton(hostViewModel)

  }
}

@Composable
private fun NoriaContext.ShipHostMoreButton(viewModel: HostViewModel, modifier: Modifier = Modifier) = boundary {
  modifier.tooltip("More…").withModifier {
    iconPopupButton(IconKeys.moreVertical) {
      ShipHostMoreMenu(viewModel)
    }
  }
}

@Composable
fun NoriaContext.ShipHostMoreMenu(viewModel: HostViewModel, modifier: Modifier = Modifier) {
  val pluginScope = localPluginScope.current
  val windowEntity = localWindowEntity.current

  // Menu order: one status-dependent connect or disconnect entry, a separator, auto-connect, Edit
  // if allowed, Remove, then an internal-only test section.
  val items = buildList {
    when (val hostStatus = viewModel.hostStatus) {
      HostStatus.Connected, HostStatus.Connecting -> {
        add(MenuItem.Action(
          label = "Disconnect…",
          textColor = ThemeKeys.textDangerous,
          closeOnAction = true,
          onAction = { viewModel.disconnect(pluginScope, windowEntity) },
        ))
      }
      // A failed host gets "Reconnect" and a disconnected one gets "Connect"; both are enabled
      // only when canBeConnected. Any other status adds nothing here, so the menu then opens with
      // the separator.
      HostStatus.Disconnected, HostStatus.Failed -> {
        add(MenuItem.Action(
          label = if (hostStatus == HostStatus.Failed) "Reconnect" else "Connect",
          enabled = viewModel.canBeConnected,
          closeOnAction = true,
          onAction = { viewModel.connect(pluginScope) },
        ))
      }
      else -> {}
    }

    add(MenuItem.Separator)

    // The checkmark reflects autoConnect as read when the menu is built, and the action flips it.
    add(MenuItem.Action(
      label = "Connect Automatically",
      icon = if (viewModel.host.autoConnect) IconKeys.checkmark else null,
      closeOnAction = true,
      onAction = { viewModel.toggleAutoConnect(pluginScope) },
    ))

    if (viewModel.canBeEdited) {
      add(MenuItem.Action(
        label = "Edit…",
        closeOnAction = true,
        onAction = { performAction(it, WorkspaceActionId.EditConnection.id) },
      ))
    }

    add(MenuItem.Action(
      label = "Remove…",
      closeOnAction = true,
      onAction = { viewModel.remove(pluginScope, it.windowEntity) },
    ))

    // Internal mode only: inject or clear a fake connection failure for testing
    if (isInternalMode()) {
      add(MenuItem.Separator)
      // hasFailure is captured when the menu is built, and onAction branches on that snapshot
      // rather than on the state at click time.
      val hasFailure = viewModel.isFailed
      add(MenuItem.Action(
        label = if (hasFailure) "Clear Test Failure" else "Simulate Test Failure",
        textColor = ThemeKeys.textDisabled,
        closeOnAction = true,
        onAction = {
          pluginScope.changeAsync {
            if (hasFailure) {
              // If no failure entity is attached by the time the change runs, nothing is deleted.
              viewModel.host.failure?.let { delete(it) }
            } else {
              // Creates a failure entity linked to this host, with a fixed title and a multi-line
              // sample description.
              new(ShipHostFailureEntity) {
                it[ShipHostFailureEntity.host] = viewModel.host
                it[ShipHostFailureEntity.title] = "Connection Failed"
                // trimIndent removes the common leading whitespace so the description keeps only
                // its relative indentation.
                it[ShipHostFailureEntity.description] = """
    ata2.00:     exception Emask 0x0 SAct 0x0 SErr 0x0 action 0x0
    ata2.00:     irq_stat 0x40000001
    ata2.00:     failed command: READ DMA EXT
    ata2.00:     cmd 25/00:08:78:15:c5/00:00:6c:00:00/e0 tag 0 dma 4096 in
                 res 51/40:00:78:15:c5/00:00:6c:00:00/e0 Emask 0x9 
                 (media error) 
    ata2.00:     status: { DRDY ERR }
    ata2.00:     error: { UNC }
    ata2.00:     configured for UDMA/100
    sd 1:0:0:0:  [sda] Unhandled sense code
    sd 1:0:0:0:  [sda]
    Result:      hostbyte=DID_OK driverbyte=DRIVER_SENSE 
    sd 1:0:0:0:  [sda]   
    Sense Key :  Medium Error [current] [descriptor]

    Descriptor sense data with sense descriptors (in hex):         
                 72 03 11 04 00 00 00 0c 00 0a 80 00 00 00 00 00
                 6c c5 15 78  
    sd 1:0:0:0:  [sda]   
    Add. Sense:  Unrecovered read error - auto reallocate failed 
    sd 1:0:0:0:  [sda] CDB:  
    Read(10):    28 00 6c c5 15 78 00 00 08 00 
    end_request: I/O error, dev sda, sector 1824855416 

    Buffer I/O error on device sda, logical block 228106927 
    ata2: EH complete
                """.trimIndent()
              }
            }

          }
        },
      ))
    }
  }



  // Menu receives the assembled entries in the order they were added.
  Menu(items, modifier)
}
