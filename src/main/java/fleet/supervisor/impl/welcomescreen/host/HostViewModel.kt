/*
 * Wraps one ShipHostEntity for the welcome screen's host pages. Most values are getters that
 * reread the database on each call: the supervisor found by the host's key, status, failure and
 * workspaces. Actions launch coroutines or async changes on the given plugin scope and defer to
 * the supervisor. Navigation pushes onto the optional stack. Which workspace's menu is open is
 * kept in Compose state, one workspace at a time.
 */
package fleet.supervisor.impl.welcomescreen.host

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import com.jetbrains.rhizomedb.entity
import fleet.compose.theme.layout.NavigationStack
import fleet.frontend.layout.WindowEntity
import fleet.frontend.workspace.OpenWorkspaceParams
import fleet.frontend.workspace.RecentWorkspace
import fleet.frontend.workspace.WorkspaceRemoteStatus
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.supervisor.api.ShipHostEntity
import fleet.supervisor.api.components.HostStatus
import fleet.supervisor.api.components.WorkspaceRenameViewModel
import fleet.supervisor.api.components.WorkspaceSearchViewModel
import fleet.supervisor.api.components.canBeConnected
import fleet.supervisor.api.components.hostStatus
import fleet.supervisor.impl.ship.ShipHostSupervisorEntity
import fleet.supervisor.impl.ship.failure
import fleet.util.UID
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.StateCell
import noria.state

/**
 * A host as its pages show it. Without a navigation stack (the connections list) the navigate
 * calls do nothing.
 */
class HostViewModel(
  val host: ShipHostEntity,
  val searchViewModel: WorkspaceSearchViewModel = WorkspaceSearchViewModel(),
  val renameViewModel: WorkspaceRenameViewModel = WorkspaceRenameViewModel(),
  private val navigationStack: NavigationStack<HostNavigationPath>? = null,
) {
  /**
   * There is one requester per view model, for the host page's content.
   */
  val contentFocusRequester = FocusRequester()

  /** The registered supervisor of the host; null while none is. */
  val supervisor: ShipHostSupervisorEntity? get() = entity(ShipHostSupervisorEntity.key, host.supervisorKey)

  /**
   * The id and params are decoded with the supervisor's serializers. Without a registered
   * supervisor, the title falls back to the raw supervisor key.
   */
  val title: String
    get() = supervisor?.supervisor?.let { it.shortDisplayName(host.hostId.get(it.hostIdSerializer), host.hostParams.get(it.hostParamsSerializer)) }
      ?: host.supervisorKey.key

  val hostStatus: HostStatus get() = host.hostStatus
  val isConnected: Boolean get() = hostStatus == HostStatus.Connected
  val isFailed: Boolean get() = hostStatus == HostStatus.Failed
  val failure get() = host.failure
  /**
   * A missing description and a blank one both count as no description.
   */
  val hasFailureDescription: Boolean get() = !failure?.description.isNullOrBlank()

  val canBeEdited: Boolean get() = supervisor?.supervisor?.editConnectionRenderer != null
  /**
   * Both a registered supervisor and the host's own canBeConnected are required.
   */
  val canBeConnected: Boolean get() = supervisor != null && host.canBeConnected
  /**
   * This checks only that a connection exists, not hostStatus, so it can be true while isConnected
   * is false.
   */
  val canBeDisconnected: Boolean get() = host.connection != null

  /** The connected machine, where files are opened and repositories cloned. */
  val remoteFsService get() = host.connection?.takeIf { isConnected }?.shipsHost

  /** Where the host's workspaces live, as the recent workspaces name it; null without a supervisor. */
  private val remoteStatus: WorkspaceRemoteStatus? get() = supervisor?.let { WorkspaceRemoteStatus(it.supervisor.name, title) }

  /** The host's non-empty recent workspaces, most recent first. */
  val workspaces: List<RecentWorkspace>
    get() = remoteStatus?.let { status -> RecentWorkspace.all().filter { it.remoteStatus == status && !it.isEmpty() }.sorted() }.orEmpty()
  /**
   * Each call recomputes the whole filtered and sorted list.
   */
  val hasWorkspaces: Boolean get() = workspaces.isNotEmpty()

  /**
   * Holding a single item means opening one workspace's menu closes any other.
   */
  private var currentPopupVisibleItem: RecentWorkspace? by mutableStateOf(null)
  fun isMenuVisible(workspace: RecentWorkspace) = currentPopupVisibleItem == workspace

  fun isMenuVisible(workspace: RecentWorkspace, noriaContext: NoriaContext): StateCell<Boolean> =
    with(noriaContext) {
      // The updater receives this workspace's current visibility. A true result makes this
      // workspace the open one, and a false result clears the open item.
      state(initialState = { isMenuVisible(workspace) }, setState = {
        currentPopupVisibleItem = if (it(isMenuVisible(workspace))) workspace else null
      })
    }

  /**
   * With no stack, as in the connections list, this does nothing.
   */
  fun navigateToCloneFromGit() {
    navigationStack?.push(HostNavigationPath.CloneFromGit)
  }

  fun navigateToEditConnection() {
    navigationStack?.push(HostNavigationPath.EditConnection)
  }

  fun connect(pluginScope: PluginScope) {
    // The supervisor is looked up inside the coroutine. If none is registered by then, nothing
    // happens.
    pluginScope.launch { supervisor?.supervisor?.connect(host) }
  }

  fun disconnect(pluginScope: PluginScope, windowEntity: WindowEntity) {
    pluginScope.launch { supervisor?.supervisor?.disconnect(host) }
  }

  /** Forgets the host; its connection and failure go with it. */
  fun remove(pluginScope: PluginScope, windowEntity: WindowEntity) {
    pluginScope.changeAsync { delete(host) }
  }

  fun toggleAutoConnect(pluginScope: PluginScope) {
    // The current flag is read when the change runs, and its negation is written.
    pluginScope.changeAsync { set(host, ShipHostEntity.autoConnect, !host.autoConnect) }
  }

  /** Opens a new, empty workspace on the host in [windowEntity]. */
  fun createNewWorkspace(pluginScope: PluginScope, windowEntity: WindowEntity) {
    // Without a supervisor there is no remote status to tag the workspace with, so nothing is
    // created.
    val remoteStatus = remoteStatus ?: return
    pluginScope.launch {
      val workspace = change {
        RecentWorkspace.new {
          // The new workspace gets a fresh random id, no locations, and the current time as its
          // last-opened stamp.
          it[RecentWorkspace.workspaceId] = UID.random().id
          it[RecentWorkspace.locations] = emptyList()
          it[RecentWorkspace.remoteStatus] = remoteStatus
          it[RecentWorkspace.lastOpened] = System.currentTimeMillis()
        }
      }
      // The workspace is opened only after the change has returned the created entity.
      workspace.open(OpenWorkspaceParams(windowEntity.eid))
    }
  }
}
