// Stand-in for the host: collecting a node's action context, and effects launched off the render thread.
package fleet.compose.theme

import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import noria.Node
import noria.NodeModifier
import noria.NoriaContext
import noria.RenderRuntime
import noria.model.ActionContext
import noria.rememberSlot

/** Holds the node it was last attached to; gives that node's action context. */
class ActionContextCollector(var node: Node? = null) {
  fun collectActionContext(): ActionContext = node?.actionContext() ?: ActionContext(emptyMap(), emptyList())
}

fun Modifier.actionContextCollector(collector: ActionContextCollector): Modifier = then(NodeModifier { node, _ -> collector.node = node })

/** Launches [block] on a background dispatcher when first rendered or when a key changes; cancelled when the slot goes. */
fun NoriaContext.LaunchedBackgroundEffect(vararg keys: Any?, block: suspend CoroutineScope.() -> Unit) {
  val runtime = RenderRuntime.current()
  rememberSlot(block.javaClass.name, keys.toList(), { runtime.scope.launch(Dispatchers.Default, block = block) }, Job::cancel)
}
