// Stand-in for the host: work started once the first frame that shows the caller is done.
package fleet.frontend.ui.reporting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.CoroutineScope
import noria.NoriaContext

/** Launched on the render thread, so it runs after the render that first shows the caller. */
@Composable
fun NoriaContext.LaunchedOnFirstFrameFinished(block: suspend CoroutineScope.() -> Unit) {
  LaunchedEffect(Unit, block = block)
}
