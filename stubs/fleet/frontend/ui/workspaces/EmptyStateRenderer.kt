// Stand-in for the host: what a window shows while no workspace is open in it, as plugins register it.
package fleet.frontend.ui.workspaces

import androidx.compose.runtime.Composable
import fleet.kernel.plugins.ContributionScope
import kotlinx.coroutines.Job
import noria.NoriaContext
import noria.impl.Runtime
import java.util.concurrent.CopyOnWriteArrayList

object EmptyStateRenderers {
  private val renderers = CopyOnWriteArrayList<@Composable NoriaContext.() -> Unit>()

  /** The renderer registered last (the one a window shows), or null when none is. */
  val current: (@Composable NoriaContext.() -> Unit)? get() = renderers.lastOrNull()

  internal fun add(renderer: @Composable NoriaContext.() -> Unit, owner: Job?) {
    renderers.add(renderer)
    owner?.invokeOnCompletion { renderers.remove(renderer); Runtime.markDirty() }
    Runtime.markDirty()
  }
}

/** Registers [renderer] for as long as the plugin lives. */
fun ContributionScope.emptyStateRenderer(renderer: @Composable NoriaContext.() -> Unit) {
  EmptyStateRenderers.add(renderer, pluginScope.coroutineContext[Job])
}
