// Stand-in for the host: the keys of welcome-screen items, the reasons a ship starts, and what the dock tells about the user.
package fleet.dock.connectors

import fleet.dock.api.DockContextElement
import fleet.dock.api.ShipState
import fleet.util.openmap.SerializedValue
import kotlin.coroutines.CoroutineContext

/** What a welcome-screen item is registered under; [defaultName] and [iconKey] show when the item gives none. */
sealed class WelcomeScreenItemKey {
  abstract val defaultName: String
  open val iconKey: String? get() = null

  data object RecentWorkspaces : WelcomeScreenItemKey() {
    override val defaultName: String get() = "Workspaces"
    override val iconKey: String get() = "icons.folder"
  }

  data object Connections : WelcomeScreenItemKey() {
    override val defaultName: String get() = "Connections"
    override val iconKey: String get() = "icons.connection"
  }

  /** A ship host, by its id (in its supervisor's serialized form) and its supervisor's key. */
  data class Host(val hostId: SerializedValue, val supervisorKey: String) : WelcomeScreenItemKey() {
    override val defaultName: String get() = "Host"
  }

  /** An item another plugin registers under its own id. */
  data class Custom(val id: String, override val defaultName: String = id) : WelcomeScreenItemKey()
}

object CommonWelcomeScreenItemKeys {
  val joinSession = WelcomeScreenItemKey.Custom("join-session", "Join Session")
  val git = WelcomeScreenItemKey.Custom("git", "Clone from Git")
}

class LocalWorkspaceParams {
  /** Why the ship serving a window started: [New] when started for it. */
  enum class ShipStartReason { New }
}

/** Whether the user is new to the product: a DockContextElement<Boolean> under this key. */
object IsNewUser : CoroutineContext.Key<DockContextElement<Boolean>>

val ShipState.workspaceId: String? get() = workspaceUid
