// Stand-in for the host: the default keymap and window-event subscriptions. A subscription registers its handler on
// the enclosing "Window" node.
package noria.ui.events

import noria.NoriaContext
import noria.RenderRuntime
import noria.model.CommonTrigger
import noria.model.DataKey
import noria.model.Trigger
import noria.windowManagement.api.EventHandlerResult
import noria.windowManagement.extensions.WindowEvent

/** Key strokes and the triggers they fire. */
val DEFAULT_KEYMAP: Map<String, Trigger> = mapOf(
  "Enter" to CommonTrigger.Confirm,
  "Escape" to CommonTrigger.Cancel,
  "Tab" to CommonTrigger.FocusNext,
  "Shift+Tab" to CommonTrigger.FocusPrev,
  "Ctrl+Enter" to CommonTrigger.ConfirmDialog,
)

private val windowEventHandlers = DataKey<MutableList<(WindowEvent) -> EventHandlerResult>>("windowEventHandlers")

/** Handles the events of the enclosing window (the root when there is none) while this is rendered. */
fun NoriaContext.subscription(handler: (WindowEvent) -> EventHandlerResult) {
  val path = RenderRuntime.current().currentNode.pathToRoot()
  val window = path.firstOrNull { it.kind == "Window" } ?: path.last()
  @Suppress("UNCHECKED_CAST")
  (window.data.getOrPut(windowEventHandlers) { mutableListOf<(WindowEvent) -> EventHandlerResult>() } as MutableList<(WindowEvent) -> EventHandlerResult>).add(handler)
}
