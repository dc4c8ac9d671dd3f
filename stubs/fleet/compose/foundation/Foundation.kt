// Stand-in for the host: modifiers that attach actions, focus data and focus behaviour to a node.
package fleet.compose.foundation

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.launch
import noria.NodeModifier
import noria.RenderRuntime
import noria.model.Action
import noria.model.DataKey

fun Modifier.contextActions(vararg actions: Action): Modifier = contextActions(actions.toList())
fun Modifier.contextActions(actions: List<Action>): Modifier = then(NodeModifier { node, _ -> node.actions.addAll(actions) })

/** Actions that win over the ones the node already has for the same trigger. */
fun Modifier.overrideContextActions(vararg actions: Action): Modifier = then(NodeModifier { node, _ -> node.actions.addAll(0, actions.toList()) })

class FocusDataBuilder(private val data: MutableMap<DataKey<*>, Any?>) {
  fun <T> put(key: DataKey<T>, value: T) {
    data[key] = value
  }
}

fun Modifier.focusData(builder: FocusDataBuilder.() -> Unit): Modifier = then(NodeModifier { node, _ -> FocusDataBuilder(node.data).builder() })

/** Focuses the node when it first shows, or when nothing else has focus. */
fun Modifier.autoFocus(): Modifier = then(NodeModifier { node, _ ->
  val runtime = RenderRuntime.current()
  val shown = runtime.tree.walk().map { it.path }.toSet()
  if (runtime.focusedPath == null || node.path !in shown || runtime.focusedPath !in shown) runtime.focusedPath = node.path
})

/**
 * Entering this node moves focus to [focusRequester]'s node: when the node first shows, or when it has focus itself.
 * The request waits for the end of the render, so that it goes to the node this render attached the requester to.
 */
fun Modifier.defaultFocusOnEnter(focusRequester: FocusRequester): Modifier = then(NodeModifier { node, _ ->
  val runtime = RenderRuntime.current()
  val entered = runtime.focusedPath == node.path || runtime.tree.walk().none { it.path == node.path }
  if (entered) runtime.scope.launch { focusRequester.requestFocus() }
})
fun Modifier.focusTraversalScope(): Modifier = this
fun Modifier.nonFocusable(): Modifier = this
