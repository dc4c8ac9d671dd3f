package fleet.supervisor.impl.output

import fleet.api.BackendProgress
import fleet.api.BackendProgressState
import fleet.common.SimpleProgressProvider
import fleet.kernel.change

/**
 * The progress of one artifact's download, shown through [provider]. The completion ratio is known only
 * when [size] is.
 */
class ArtifactProgressBar(private val provider: SimpleProgressProvider, private val size: Long?) {
  fun updateProgress(downloaded: Long) = update { it.copy(completionRatio = size?.let { downloaded.toDouble() / it }) }

  fun finish() = update { it.copy(state = BackendProgressState.FINISHED, completionRatio = size?.let { 1.0 }) }

  private fun update(transform: (BackendProgress) -> BackendProgress) = change {
    provider.progresses = provider.progresses.map(transform)
  }
}
