// Stand-in for the host: the render loop. Renders on one thread, renders again from the root whenever something
// marked the runtime dirty, and runs the body beside it.
package noria.ui.loop

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext
import noria.Node
import noria.NoriaContext
import noria.RenderRuntime
import noria.model.Trigger
import noria.model.performAction
import noria.ui.events.sendWindowEvent
import noria.windowManagement.api.EventHandlerResult
import noria.windowManagement.extensions.WindowEvent

@OptIn(ExperimentalCoroutinesApi::class, kotlinx.coroutines.DelicateCoroutinesApi::class)
suspend fun <T> withRenderLoopAndFrameClock(render: NoriaContext.() -> Unit, body: suspend CoroutineScope.() -> T): T = coroutineScope {
  val thread = newSingleThreadContext("render")
  val loopScope = CoroutineScope(coroutineContext + SupervisorJob(coroutineContext[kotlinx.coroutines.Job]) + thread)
  val runtime = RenderRuntime(loopScope, render)
  val wake = Channel<Unit>(Channel.CONFLATED)
  runtime.listeners.add { wake.trySend(Unit) }
  val loop = loopScope.launch {
    while (true) {
      if (runtime.isDirty) runtime.render()
      wake.receive()
    }
  }
  RenderLoop.runtimes.add(runtime)
  try {
    body()
  } finally {
    RenderLoop.runtimes.remove(runtime)
    withContext(NonCancellable) {
      loop.cancelAndJoin()
      withContext(thread) { runtime.dispose() }
    }
    loopScope.cancel()
    thread.close()
  }
}

/** The running render loops, and what the console does to them. */
object RenderLoop {
  val runtimes = java.util.concurrent.CopyOnWriteArrayList<RenderRuntime>()

  /** Waits until nothing is left to render and no change came for a while, then gives the tree. */
  suspend fun settle(runtime: RenderRuntime): Node {
    var quiet = 0
    var rounds = 0
    while (quiet < 8 && rounds++ < 400) {
      delay(25)
      if (runtime.isDirty || runtime.rendering) {
        quiet = 0
        onThread(runtime) { if (runtime.isDirty) runtime.render() }
      } else {
        quiet++
      }
    }
    return runtime.tree
  }

  suspend fun <T> onThread(runtime: RenderRuntime, body: () -> T): T = withContext(runtime.scope.coroutineContext) { body() }

  fun windows(tree: Node): List<Node> = tree.walk().filter { it.kind == "Window" }.toList().ifEmpty { listOf(tree) }

  fun show(tree: Node): String =
    if (tree.children.isEmpty()) "(no window)\n" else windows(tree).joinToString("") { dump(it, "", StringBuilder()).toString() }

  private fun dump(node: Node, indent: String, out: StringBuilder): StringBuilder {
    if (node.kind == "_" && node.children.isEmpty() && node.marks.isNotEmpty()) {
      return out.append(indent).append("Marker [").append(node.marks.joinToString(",")).append("]\n")
    }
    if (node.kind == "_") {
      node.children.forEach { dump(it, indent, out) }
      return out
    }
    out.append(indent).append(node.kind)
    node.text?.let { out.append(" \"").append(it).append('"') }
    node.flags().takeIf { it.isNotEmpty() }?.let { out.append(" [").append(it).append(']') }
    out.append('\n')
    node.children.forEach { dump(it, "$indent  ", out) }
    return out
  }

  /** The first node whose text is, else contains, [text], or its nearest ancestor with a handler, when enabled. */
  private fun labelled(tree: Node, text: String, handler: (Node) -> (() -> Unit)?): Node? =
    listOf<(String) -> Boolean>({ it == text }, { it.contains(text) }).firstNotNullOfOrNull { matches ->
      tree.walk().filter { node -> node.text?.let(matches) == true }
        .mapNotNull { node -> node.pathToRoot().firstOrNull { handler(it) != null }?.takeIf { it.enabled } }
        .firstOrNull()
    }

  /** Performs [trigger] from the focused node, else from the first node that has an action for it. */
  private fun key(tree: Node, trigger: Trigger): Boolean {
    tree.walk().firstOrNull { it.focused }?.let { return performAction(it.actionContext(), trigger) }
    return tree.walk().any { node ->
      val context = node.actionContext()
      node.actions.any { trigger in it.triggers(context) } && performAction(context, trigger)
    }
  }

  /**
   * Reads console commands from standard input until `quit` or its end, printing what each one gives; [extra]
   * handles the commands of the program that started the loop first (null: not one of them).
   */
  suspend fun console(runtime: RenderRuntime, extra: suspend (String) -> String? = { null }) {
    while (true) {
      val line = withContext(kotlinx.coroutines.Dispatchers.IO) { readLine() }?.trim() ?: break
      if (line == "quit") break
      if (line.isEmpty()) continue
      val out = extra(line) ?: command(runtime, line) ?: "unknown command: $line\n"
      print(out)
      System.out.flush()
    }
  }

  /**
   * Runs one console command against [runtime]; gives what it prints, or null for an unknown command. `close [TITLE]`
   * sends the close request a window's close button sends to the window titled TITLE, else to the first one.
   */
  suspend fun command(runtime: RenderRuntime, line: String): String? {
    val verb = line.substringBefore(' ').trim()
    val arg = line.substringAfter(' ', "").trim()
    val tree = settle(runtime)
    val result = onThread(runtime) {
      when (verb) {
        "show" -> show(tree)
        "click" -> labelled(tree, arg) { it.onClick }?.let {
          runtime.focusedPath = it.path
          it.onClick!!()
          ""
        } ?: "no enabled node with text \"$arg\"\n"
        "type" -> (tree.walk().firstOrNull { it.focused && it.onType != null } ?: tree.walk().firstOrNull { it.onType != null })
          ?.let { it.onType!!(arg); "" } ?: "no text input\n"
        "open" -> labelled(tree, arg) { it.onOpen }?.let { it.onOpen!!(); "" } ?: "no item with text \"$arg\"\n"
        "close" -> windows(tree).firstOrNull { it.kind == "Window" && (arg.isEmpty() || it.text == arg) }?.let {
          if (sendWindowEvent(it, WindowEvent.CloseRequested) == EventHandlerResult.Handled) "" else "nothing handled close\n"
        } ?: "no window \"$arg\"\n"
        "key" -> {
          val trigger = Trigger.byName(arg)
          when {
            trigger == null -> "unknown trigger $arg\n"
            key(tree, trigger) -> ""
            else -> "nothing handled $arg\n"
          }
        }
        else -> null
      }
    }
    settle(runtime)
    return result
  }
}
