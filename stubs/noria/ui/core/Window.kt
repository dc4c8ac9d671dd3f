// Stand-in for the host: windows as "Window" nodes of the render tree, their focus traversal and sizes.
package noria.ui.core

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import noria.NoriaContext
import noria.RenderRuntime
import noria.model.ActionContext
import noria.model.CommonDataKeys
import noria.model.DataKey
import noria.model.Trigger
import noria.openNode
import noria.ui.events.DEFAULT_KEYMAP
import noria.windowManagement.api.Size
import noria.windowManagement.extensions.RenderApis

/** An open window: its id (the path of its node) and the runtime that renders it. */
class Window internal constructor(val windowId: String, internal val runtime: RenderRuntime)

private val windowKey = DataKey<Window>("window")

/** The window the context's node lies in. */
val ActionContext.window: Window get() = data[windowKey] as? Window ?: error("No window in this action context")

/** Opens a "Window" node titled [title]; its focusable nodes (enabled, clickable, typable or openable) are traversable in order. */
fun NoriaContext.window(
  initialSize: Size,
  position: Pair<Float, Float>? = null,
  minimumSize: Size? = null,
  title: String,
  icons: List<ByteArray> = emptyList(),
  background: Int? = null,
  resizable: Boolean = true,
  customTitleBarHeight: Float? = null,
  keymap: Map<String, Trigger> = DEFAULT_KEYMAP,
  renderApi: RenderApis = RenderApis.Headless,
  content: NoriaContext.() -> Unit,
) {
  openNode("Window") { node ->
    node.text = title
    node.icons = icons.size
    node.data[windowKey] = Window(node.path, RenderRuntime.current())
    node.data[CommonDataKeys.traversableFocusTargets] = object : AbstractList<String>() {
      val targets by lazy {
        node.walk().filter { it.enabled && (it.onClick != null || it.onType != null || it.onOpen != null) }.map { it.path }.toList()
      }
      override val size get() = targets.size
      override fun get(index: Int) = targets[index]
    }
    content()
  }
}

val windowHeaderHeight: Dp = 40.dp

fun Dp.toWindowManagementUnit(scale: Float): Float = value * scale

fun nextFocusNode(context: ActionContext): FocusRequester? = focusNode(context, 1)
fun previousFocusNode(context: ActionContext): FocusRequester? = focusNode(context, -1)

/** The traversable target [step] away from the focused one, wrapping around. */
private fun focusNode(context: ActionContext, step: Int): FocusRequester? {
  val targets = context[CommonDataKeys.traversableFocusTargets]
  if (targets.isEmpty()) return null
  val runtime = context.window.runtime
  val index = targets.indexOf(runtime.focusedPath)
  val next = if (index < 0) (if (step > 0) 0 else targets.size - 1) else (index + step).mod(targets.size)
  return FocusRequester().also { it.attach(runtime, targets[next]) }
}

/** The requester of a window's confirmation action, when the window gives one. */
val LocalConfirmationActionFocusRequester = staticCompositionLocalOf<FocusRequester?> { null }

enum class ScrollDirection { VERTICAL }

fun hoverScrollBarThickness(): Dp = 10.dp
