// Stand-in for the host: focus requests; the runtime focuses the node a requester is attached to.
package androidx.compose.ui.focus

import androidx.compose.ui.Modifier
import noria.NodeModifier
import noria.RenderRuntime

enum class FocusDirection { Next, Previous }

class FocusRequester {
  internal var runtime: RenderRuntime? = null
  internal var path: String? = null
  private var pending = false

  fun requestFocus(direction: FocusDirection? = null) {
    val runtime = runtime
    val path = path
    if (runtime != null && path != null) {
      runtime.focusedPath = path
      runtime.markDirty()
    } else {
      // Before attachment, the request is kept and applied on attach, unlike Compose, which
      // throws.
      pending = true
    }
  }

  internal fun attach(runtime: RenderRuntime, path: String) {
    this.runtime = runtime
    this.path = path
    if (pending) {
      pending = false
      runtime.focusedPath = path
    }
  }
}

fun Modifier.focusRequester(focusRequester: FocusRequester): Modifier =
  then(NodeModifier { node, _ -> focusRequester.attach(RenderRuntime.current(), node.path) })
