// The example host: does the host's part and no more. Modes: welcome (default) DATA.json, dock, launcher, remote-fsd UPDATE...
package example

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.exists
import fleet.api.topology.TopologyUpdate
import fleet.common.SimpleProgressProvider
import fleet.common.ai.aiProjectTemplates
import fleet.frontend.ai.AiFrontendActionIds
import androidx.compose.ui.platform.LocalFileManager
import noria.windowManagement.api.FileManager
import fleet.compose.foundation.contextActions
import fleet.compose.foundation.focusData
import fleet.dock.api.ShipDescriptor
import fleet.dock.api.ShipId
import fleet.dock.api.ShipVersion
import fleet.dock.connectors.CommonWelcomeScreenItemKeys
import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.ReportedActions
import fleet.frontend.layout.WindowEntity
import fleet.frontend.ui.layout.window.LocalWindowEntity
import fleet.frontend.ui.workspaces.EmptyStateRenderers
import fleet.frontend.workspace.RecentWorkspace
import fleet.frontend.workspace.WorkspaceRemoteStatus
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.net.HttpClientApi
import fleet.reporting.fus.api.FusApi
import fleet.rpc.client.InProcessEndpoints
import fleet.rpc.client.TopologyFeed
import fleet.rpc.core.Serialization
import fleet.supervisor.api.HostConnectionStatus
import fleet.supervisor.api.ShipHostConnectionEntity
import fleet.supervisor.api.ShipHostEntity
import fleet.supervisor.api.util.anyFsService
import fleet.supervisor.api.util.getLaunchFsdShipRequestFilePath
import fleet.supervisor.api.util.processLauncherOutput
import fleet.supervisor.api.util.withRemoteFsdConnection
import fleet.supervisor.impl.dockui.DockUi
import fleet.supervisor.impl.dockui.withDockUi
import fleet.supervisor.impl.ship.ShipHostFailureEntity
import fleet.supervisor.impl.supervisorWelcomeScreen
import fleet.supervisor.impl.welcomescreen.host.toWelcomeScreenItemKey
import fleet.supervisor.impl.welcomescreen.requestWelcomeScreenNavigation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import fleet.dock.api.DockContextElement
import fleet.dock.api.LocalStorage
import fleet.dock.api.RecentShip
import fleet.dock.api.RecentShips
import fleet.dock.api.ShipState
import fleet.dock.connectors.IsNewUser
import kotlin.io.path.Path
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import fleet.common.topology.providers
import fleet.common.topology.services
import kotlinx.serialization.json.Json
import noria.NoriaContext
import noria.model.Action
import noria.model.ActionId
import noria.model.ActionPresentation
import noria.model.CommonTrigger
import noria.model.FleetActionIds
import noria.model.Propagate
import noria.ui.core.window
import noria.ui.withModifier
import noria.windowManagement.api.Size
import noria.ui.loop.RenderLoop
import noria.ui.loop.withRenderLoopAndFrameClock
import java.io.File
import kotlin.system.exitProcess

/**
 * The JSON shape read by the welcome mode. Every field has a default, so a key missing from the
 * file keeps it, and the `ignoreUnknownKeys` setting skips keys that are not listed here. A null
 * `fileManager` leaves `LocalFileManager` null. Each `recentShips` value becomes the `ShipState`
 * of the ship under its key.
 */
@Serializable
data class Data(
  val recentWorkspaces: List<Workspace> = emptyList(),
  val supervisors: List<Supervisor> = emptyList(),
  val hosts: List<Host> = emptyList(),
  val aiTemplates: List<String> = emptyList(),
  val fileManager: String? = "Files",
  val newUser: Boolean = false,
  val storage: String? = null,
  val recentShips: Map<String, String> = emptyMap(),
) {
  /**
   * `lastOpened` defaults to 0. When `remote` is given, it becomes the workspace's
   * `WorkspaceRemoteStatus`, built from the supervisor key and host it names.
   */
  @Serializable
  data class Workspace(val locations: List<String>, val name: String? = null, val lastOpened: Long = 0, val remote: Remote? = null)

  @Serializable
  data class Remote(val supervisor: String, val host: String)

  /**
   * `key` is the string that `Host.supervisor` and `Remote.supervisor` refer to, and `priority` is
   * passed on unchanged to the supervisor entity.
   */
  @Serializable
  data class Supervisor(val key: String, val name: String, val priority: Int = 0)

  /**
   * `address` defaults to `hostId`, so a host given only an id is reached at that id.
   */
  @Serializable
  data class Host(val supervisor: String, val hostId: String, val address: String = hostId, val connected: Boolean = false,
                  val autoConnect: Boolean = false, val failure: Failure? = null)

  @Serializable
  data class Failure(val title: String, val description: String? = null)
}

/**
 * The same lenient decoder is used for the welcome data file and for the topology updates in
 * remote-fsd mode.
 */
private val json = Json { ignoreUnknownKeys = true }

/**
 * Any first argument that is not a known mode is taken as the data file. So `welcome x.json` and
 * `x.json` behave the same, and no argument at all runs welcome with default data.
 */
fun main(args: Array<String>) {
  runBlocking {
    when (args.firstOrNull()) {
      "dock" -> dock()
      "launcher" -> launcher()
      "remote-fsd" -> remoteFsd(args.drop(1))
      "welcome" -> welcome(args.getOrNull(1))
      else -> welcome(args.firstOrNull())
    }
  }
  // This runs once the chosen mode returns. It ends the JVM with status 0, whatever threads are
  // still running.
  exitProcess(0)
}

/** Fills the host's data from [data]: recent workspaces, hosts, and the supervisors, which start once their hosts are there. */
fun ContributionScope.load(data: Data) {
  // The AI templates are added outside the `change` block; every database entity below is made in
  // that single change.
  aiProjectTemplates.addAll(data.aiTemplates)
  change {
    data.recentWorkspaces.forEachIndexed { index, workspace ->
      RecentWorkspace.new {
        // Workspace ids come from list positions, so the first workspace is `workspace-0` and the
        // third is `workspace-2`.
        it[RecentWorkspace.workspaceId] = "workspace-$index"
        it[RecentWorkspace.locations] = workspace.locations
        // Optional attributes are written only when the JSON gives them, so an absent name stays
        // absent rather than empty.
        workspace.name?.let { name -> it[RecentWorkspace.name] = name }
        it[RecentWorkspace.lastOpened] = workspace.lastOpened
        workspace.remote?.let { remote -> it[RecentWorkspace.remoteStatus] = WorkspaceRemoteStatus(remote.supervisor, remote.host) }
      }
    }
    data.hosts.forEach { host ->
      val entity = standInHost(host.supervisor, host.hostId, host.address)
      // The attribute is set only for true, because an absent value already reads as false through
      // `ShipHostEntity.autoConnect`.
      if (host.autoConnect) set(entity, ShipHostEntity.autoConnect, true)
      // A host marked connected gets a Ready connection and its machine at once. This skips the
      // Connecting phase that `StandInSupervisor.connect` goes through.
      if (host.connected) {
        ShipHostConnectionEntity.new {
          it[ShipHostConnectionEntity.host] = entity
          it[ShipHostConnectionEntity.status] = HostConnectionStatus.Ready
          it[ShipHostConnectionEntity.shipsHost] = standInMachine(entity)
        }
      }
      // While the supervisor's worker runs, it ends the connection of a host that has a failure
      // entity.
      host.failure?.let { failure ->
        ShipHostFailureEntity.new {
          it[ShipHostFailureEntity.host] = entity
          it[ShipHostFailureEntity.title] = failure.title
          failure.description?.let { description -> it[ShipHostFailureEntity.description] = description }
        }
      }
    }
  }
  // Supervisors are registered after the change, because each worker looks up its auto-connect
  // hosts when it starts.
  data.supervisors.forEach { standInSupervisor(it.key, StandInSupervisor(it.name), it.priority) }
}

/** The host's answer to Join Session (either connect button): an empty or malformed entry is refused, a session URL or workspace ID succeeds. */
val connectAction = Action(ActionId("host.connect"), setOf(FleetDataKeys.connectCredentials, FleetDataKeys.onConnect), ActionPresentation("Connect"), setOf(CommonTrigger.Connect, CommonTrigger.ConnectToRemoteWorkspaceWithLocalShipDescriptor)) { context ->
  val entry = context[FleetDataKeys.connectCredentials].trim()
  // The whole entry must match one of two forms. The first is an http or https URL with a
  // non-empty authority and no whitespace. The second is an id of at least four letters, digits or
  // hyphens that starts with a letter or digit. For example, `ab-1` passes and `abc` fails.
  val wellFormed = Regex("https?://[^\\s/]+(/\\S*)?|[A-Za-z0-9][A-Za-z0-9-]{3,}").matches(entry)
  // `onConnect` receives null on success. Otherwise it receives a message, which differs for an
  // empty entry and a malformed one.
  context[FleetDataKeys.onConnect](if (wellFormed) null else if (entry.isEmpty()) "Enter a session URL or workspace ID" else "Not a session URL or workspace ID: $entry")
  if (wellFormed) println("host: joining $entry")
  // Stopping propagation keeps outer handlers of the connect triggers from also handling the
  // request.
  Propagate.STOP
}

/** What the host does for the actions it owns (quick actions, banner buttons): it reports them. */
val hostActions = listOf(CommonTrigger.Open, CommonTrigger.NewFile).map { trigger ->
  Action(ActionId("host.$trigger"), emptySet(), ActionPresentation("$trigger"), setOf(trigger)) { println("host: $trigger"); Propagate.STOP }
} + listOf(AiFrontendActionIds.aiProjectChatTab.id, FleetActionIds.ShowGotoThemePanel.id, FleetActionIds.ShowGotoKeymapPanel.id, FleetActionIds.Plugins.id).map { id ->
  Action(id, emptySet(), ActionPresentation(id.id)) { println("host: ${id.id}"); Propagate.STOP }
}

/** The window the host opens: the registered empty-state renderer, with the reported actions and the host's own. */
fun NoriaContext.welcomeWindow(window: WindowEntity, pluginScope: PluginScope, fileManager: String?) {
  // If the window entity has been deleted, nothing is composed, so no window is shown.
  if (!window.exists()) return
  CompositionLocalProvider(LocalWindowEntity provides window, LocalPluginScope provides pluginScope, LocalFileManager provides fileManager?.let(::FileManager)) {
    // The focus data puts the window entity in the action context, where actions that read
    // `FleetDataKeys.windowEntity` find it.
    val modifier = Modifier.contextActions(ReportedActions.all() + connectAction + hostActions).focusData { put(FleetDataKeys.windowEntity, window) }
    window(Size(960f, 640f), title = "Welcome") {
      // When no empty-state renderer is registered, the window opens with no content.
      withModifier(modifier) { EmptyStateRenderers.current?.invoke(this) }
    }
  }
}

/** Starts the module in a fresh plugin scope with the host's data and recent ships; gives the scope and the window. */
fun startWelcome(scope: CoroutineScope, data: Data): Pair<PluginScope, WindowEntity> {
  // The plugin scope extends the caller's scope, so cancelling that scope also cancels the
  // module's workers.
  val pluginScope = PluginScope(scope + RecentShips(MutableStateFlow(data.recentShips.mapValues { RecentShip(ShipState(it.value)) })))
  val contribution = ContributionScope(pluginScope)
  // The data is loaded first, so the module starts with the workspaces, hosts and supervisors
  // already in the database.
  contribution.load(data)
  contribution.supervisorWelcomeScreen()
  return pluginScope to change { WindowEntity.new() }
}

private suspend fun welcome(dataFile: String?) {
  // With no file, the defaults of `Data()` are used. A read or parse error is not caught and
  // propagates out of `main`.
  val data = dataFile?.let { json.decodeFromString<Data>(File(it).readText()) } ?: Data()
  // A `SupervisorJob` keeps one failed child from cancelling the others until the scope is
  // cancelled after the console ends.
  val scope = CoroutineScope(SupervisorJob())
  val (pluginScope, window) = startWelcome(scope, data)
  // The new-user flag and the storage path are placed in the coroutine context for the render
  // loop. A null storage path becomes `LocalStorage(null)`.
  withContext(DockContextElement(IsNewUser, data.newUser) + LocalStorage(data.storage?.let { Path(it) })) {
    withRenderLoopAndFrameClock(render = { welcomeWindow(window, pluginScope, data.fileManager) }) {
      // The console reads lines for the most recent runtime and hands each one to
      // `welcomeCommand`.
      RenderLoop.console(RenderLoop.runtimes.last()) { line -> welcomeCommand(window, line) }
    }
  }
  // Once the console returns, cancelling the scope stops the supervisors' workers.
  scope.cancel()
}

/** `navigate ITEM [name=value ...]` (ITEM: workspaces, connections, join or a host id) and `internal on|off`. */
private fun welcomeCommand(window: WindowEntity, line: String): String? {
  // Empty pieces are dropped, so repeated spaces between words are harmless.
  val words = line.split(' ').filter { it.isNotEmpty() }
  // The function returns null for any other first word, and an empty string when the command was
  // handled.
  return when (words.first()) {
    "navigate" -> {
      // Any other item is matched against the deserialized string id of each host. `navigate h1`
      // picks the host whose id is `h1`, and an unknown id gives `no such item`.
      val key = when (val item = words.getOrNull(1)) {
        "workspaces" -> WelcomeScreenItemKey.RecentWorkspaces
        "connections" -> WelcomeScreenItemKey.Connections
        "join" -> CommonWelcomeScreenItemKeys.joinSession
        else -> ShipHostEntity.all().firstOrNull { it.hostId.get(String.serializer()) == item }?.toWelcomeScreenItemKey()
      } ?: return "no such item\n"
      // Each word after the item is split at its first `=`. For example, `tab=a=b` gives `tab` →
      // `a=b`, a word without `=` maps to itself, and a repeated name keeps its last value.
      requestWelcomeScreenNavigation(window, key, words.drop(2).associate { it.substringBefore('=') to it.substringAfter('=') })
      ""
    }
    "internal" -> {
      // Only `off` turns the property off; no argument or any other word sets it to true.
      // `markDirty` makes the UI render again with the new value.
      System.setProperty("internal", (words.getOrNull(1) != "off").toString())
      noria.impl.Runtime.markDirty()
      ""
    }
    else -> null
  }
}

private suspend fun dock() {
  // Analytics events are not sent anywhere; they are printed as group, event id and data.
  withDockUi(FusApi { group, eventId, data -> println("fus: $group $eventId $data") }) { dockUi ->
    RenderLoop.console(RenderLoop.runtimes.last()) { line -> dockCommand(this, dockUi, line) }
    // The console has ended: the asks still waiting for an answer are cancelled, so the program ends.
    coroutineContext.cancelChildren()
  }
}

/** `license`, `unverified [signed]`, `expired`, `incompatible`: asks the dock UI; the answer prints when the user gives it. */
private fun dockCommand(scope: CoroutineScope, dockUi: DockUi, line: String): String? {
  // A trailing `signed` gives the descriptor a signature; otherwise it has none. The expired and
  // incompatible commands always use fixed ship data.
  val ask: suspend () -> Any = when (line.substringBefore(' ')) {
    "license" -> { -> dockUi.showLicenseAgreement() }
    "unverified" -> { -> dockUi.processUnverifiedShipDescriptor(ShipDescriptor(ShipVersion("1.0"), signature = if (line.endsWith("signed")) "other" else null)) }
    "expired" -> { -> dockUi.handleExpiredShipDescriptor(ShipId("ship-1"), ShipDescriptor(ShipVersion("0.9"))) }
    "incompatible" -> { -> dockUi.handleIncompatibleShipDescriptor(ShipId("ship-1"), "1.2", "2.0") }
    else -> return null
  }
  // The dialog is awaited in a child coroutine, so the console keeps reading while the user
  // decides. Dialogs that return nothing print `kotlin.Unit`.
  scope.launch { println("${line.substringBefore(' ')} answered: ${ask()}") }
  return ""
}

private suspend fun launcher() {
  // Standard input is read line by line until end of input, when `readLine` returns null and the
  // flow completes.
  val result = processLauncherOutput(generateSequence(::readLine).asFlow())
  println(result)
  // After the result, the progress of every `SimpleProgressProvider` entity is printed.
  byEntityType(SimpleProgressProvider::class).flatMap { it.progresses }.forEach { println("progress: $it") }
}

/** Serves the updates given (JSON, one an argument) and prints the mirrored endpoints after each. */
private suspend fun remoteFsd(updates: List<String>) {
  val feed = TopologyFeed()
  InProcessEndpoints.serve("mem://fsd", feed.updates)
  withRemoteFsdConnection(MutableStateFlow("mem://fsd"), Serialization(), HttpClientApi()) { endpoints ->
    updates.forEach { update ->
      feed.send(json.decodeFromString<TopologyUpdate>(update))
      println("after $update:")
      endpoints.endpoints.forEach { endpoint ->
        println("  endpoint ${endpoint.routingToken}")
        endpoint.providers.forEach { provider ->
          println("    provider ${provider.providerId.id}: " + provider.services.joinToString { "${it.apiFqn.fqn}/${it.instanceId}" })
        }
      }
      // When the mirror has no file-system service, this prints `null`.
      println("  fs service: ${endpoints.anyFsService?.entity?.instanceId}")
    }
    // The host name comes from the `fsd.host` system property and defaults to `localhost`.
    val path = getLaunchFsdShipRequestFilePath(ShipDescriptor(ShipVersion("1.0")), System.getProperty("fsd.host", "localhost"))
    println("launch request $path: ${File(path).readText()}")
    // The feed is closed only after every update has been sent and printed.
    feed.close()
  }
}
