// Stand-in for the host: the workspace API's root types (file-system API, backend progress, OS, workspace ids).
package fleet.api

import fleet.rpc.core.RemoteApiDescriptor
import fleet.util.UID

/** The remote file-system API; only its descriptor is looked up here. */
interface FsApi {
  companion object : RemoteApiDescriptor<FsApi>(FsApi::class)
}

data class BackendProgressId(val uid: UID)

enum class BackendProgressState { RUNNING, FINISHED }

data class BackendProgress(
  val id: BackendProgressId,
  val displayName: String,
  val headerText: String,
  val recordGroup: String,
  val state: BackendProgressState,
  val canBeHidden: Boolean,
  val hidden: Boolean,
  val completionRatio: Double?,
)

enum class Os {
  Windows, MacOs, Linux;

  companion object {
    fun local(): Os = System.getProperty("os.name").lowercase().let {
      when {
        it.startsWith("windows") -> Windows
        it.startsWith("mac") -> MacOs
        else -> Linux
      }
    }
  }
}

val Os.isMacos: Boolean get() = this == Os.MacOs

data class WorkspaceId(val id: String) {
  companion object {
    fun fromString(id: String): WorkspaceId = WorkspaceId(id)
  }
}
