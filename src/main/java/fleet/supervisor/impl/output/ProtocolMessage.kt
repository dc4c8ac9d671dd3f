/*
 * Defines the serializable messages, each tagged by its SerialName, covering errors, connection
 * details and artifact download progress. Download messages work on a caller-owned map of progress
 * bars keyed by artifact name. A start message creates an entry, and later progress and finish
 * messages look it up by that same name. A progress or finish message that arrives before its
 * start does nothing.
 */
package fleet.supervisor.impl.output

import fleet.api.BackendProgress
import fleet.api.BackendProgressId
import fleet.api.BackendProgressState
import fleet.common.SimpleProgressProvider
import fleet.kernel.change
import fleet.util.UID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ProtocolMessage {
  @Serializable
  @SerialName("error")
  data class ErrorEvent(val msg: String) : ProtocolMessage()

  @Serializable
  @SerialName("connection")
  data class ConnectionEvent(val host: String, val port: Int) : ProtocolMessage()

  @Serializable
  sealed class AbstractDownloadProgress : ProtocolMessage() {
    abstract suspend fun processEvent(progressBarsMap: MutableMap<String, ArtifactProgressBar>)

    @Serializable
    @SerialName("download_started")
    data class DownloadStarted(val artifact: String, private val size: Long? = null) : AbstractDownloadProgress() {
      override suspend fun processEvent(progressBarsMap: MutableMap<String, ArtifactProgressBar>) {
        val id = BackendProgressId(UID.random())
        // With a known size the completion ratio starts at 0.0; without one it stays null.
        val fullSized = size != null
        val progress = BackendProgress(
          id = id,
          displayName = "Downloading $artifact",
          headerText = "",
          recordGroup = "",
          state = BackendProgressState.RUNNING,
          canBeHidden = false,
          hidden = false,
          completionRatio = if (fullSized) 0.0 else null
        )
        // The provider is created inside a change block and kept with the size for later updates.
        val provider = change {
          new(SimpleProgressProvider::class) {
            progresses = listOf(
              progress
            )
          }
        }
        // A second start for the same artifact replaces the earlier bar.
        progressBarsMap[artifact] = ArtifactProgressBar(provider, size)
      }
    }

    @Serializable
    @SerialName("download_progress")
    data class DownloadProgress(val artifact: String, private val downloaded: Long) : AbstractDownloadProgress() {
      override suspend fun processEvent(progressBarsMap: MutableMap<String, ArtifactProgressBar>) {
        // An unknown artifact leaves the map untouched.
        progressBarsMap[artifact]?.updateProgress(downloaded)
      }
    }

    @Serializable
    @SerialName("download_finished")
    data class DownloadFinished(val artifact: String) : AbstractDownloadProgress() {
      override suspend fun processEvent(progressBarsMap: MutableMap<String, ArtifactProgressBar>) {
        progressBarsMap[artifact]?.finish()
      }
    }
  }
}
