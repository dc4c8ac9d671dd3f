// Stand-in for the host: the workspace the frontend has open, analytics (printed as log lines) and internal mode.
package fleet.common

import fleet.util.UID

data class WorkspaceId(val uid: UID)

data class Workspace(val id: WorkspaceId)

val Workspace.workspaceId: WorkspaceId get() = id

/** The workspace the frontend has open; none while it shows the welcome screen. The host sets it. */
object CurrentWorkspace {
  @Volatile
  var workspace: Workspace? = null
}

fun currentWorkspace(): Workspace? = CurrentWorkspace.workspace

/** Logs an analytics event with its values as one line. */
fun log(event: String, vararg values: Any?) {
  println("analytics: $event ${values.joinToString(" ")}".trimEnd())
}

/** Internal mode: on when the system property "internal" is true. */
fun isInternalMode(): Boolean = java.lang.Boolean.getBoolean("internal")
