// Stand-in for the host: the recent workspaces it remembers (entities) and its opening of one in a window.
package fleet.frontend.workspace

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import fleet.common.fs.collapseUserHome
import fleet.kernel.change
import java.io.File

/** Where a remote workspace lives: the supervisor's name (SSH, WSL, Docker, ...) and its host. */
data class WorkspaceRemoteStatus(val supervisorName: String, val hostName: String) {
  fun displayName(): String = "$supervisorName: $hostName"
}

/** The window a workspace is opened in, by the id the host knows it under. */
data class OpenWorkspaceParams(val windowId: Any)

/**
 * A recent workspace: its id, the name the user gave it, its locations (absolute paths), where it lives when it is
 * remote, and when it was last opened. The most recently opened comes first.
 */
data class RecentWorkspace(override val eid: EID) : Entity, Comparable<RecentWorkspace> {
  companion object : EntityType<RecentWorkspace>(RecentWorkspace::class, ::RecentWorkspace) {
    val workspaceId = optionalTransient<String>("workspaceId", Indexing.UNIQUE)
    val name = optionalTransient<String>("name")
    val locations = requiredTransient<List<String>>("locations")
    val remoteStatus = optionalTransient<WorkspaceRemoteStatus>("remoteStatus")
    val lastOpened = requiredTransient<Long>("lastOpened")
  }

  val workspaceId: String? by RecentWorkspace.workspaceId
  val name: String? by RecentWorkspace.name
  val locations: List<String> by RecentWorkspace.locations
  val remoteStatus: WorkspaceRemoteStatus? by RecentWorkspace.remoteStatus
  val lastOpened: Long by RecentWorkspace.lastOpened

  /** The name it has unless renamed: the last segment of its first location. */
  val originalName: String? get() = locations.firstOrNull()?.let { File(it).name }

  fun isEmpty(): Boolean = locations.isEmpty()

  override fun compareTo(other: RecentWorkspace): Int = compareValues(other.lastOpened, lastOpened)

  /** Gives it the name the user typed; a blank name or the original one drops the given name. */
  fun rename(newName: String) {
    change { set(this@RecentWorkspace, RecentWorkspace.name, newName.trim().takeIf { it.isNotEmpty() && it != originalName }) }
  }

  /** Removes it from the recents. */
  fun onDelete() {
    change { delete(this@RecentWorkspace) }
  }

  /** Opens it in the window [params] names: the host stamps the time and reports it. */
  fun open(params: OpenWorkspaceParams) {
    change { set(this@RecentWorkspace, RecentWorkspace.lastOpened, System.currentTimeMillis()) }
    println("host: opened workspace \"$displayName\" (${locations.joinToString(", ")}) in window ${params.windowId}")
  }
}

val RecentWorkspace.displayName: String get() = name ?: originalName.orEmpty()

val RecentWorkspace.isRenamed: Boolean get() = name != null

/** Its locations with the user's home shown as ~. */
fun RecentWorkspace.shortPath(): String = locations.joinToString(", ") { collapseUserHome(it) ?: it }

@JvmName("shortPathOf")
fun shortPath(workspace: RecentWorkspace): String = workspace.shortPath()
