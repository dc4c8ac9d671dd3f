package example

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.byEntityType
import fleet.dock.api.DockContextElement
import fleet.dock.api.LocalStorage
import fleet.dock.connectors.IsNewUser
import fleet.frontend.layout.WindowEntity
import fleet.kernel.change
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import noria.RenderRuntime
import noria.ui.loop.RenderLoop
import noria.ui.loop.withRenderLoopAndFrameClock
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path

/** The welcome screen as the example host runs it, driven by console commands. */
class Welcome(val runtime: RenderRuntime, val window: WindowEntity) {
  suspend fun run(command: String): String = RenderLoop.command(runtime, command) ?: error("unknown command $command")
  suspend fun show(): String = run("show")
}

/** Starts the module with [data] in an empty database, opens its window and runs [body] against it. */
fun welcome(data: Data, storage: Path? = null, body: suspend Welcome.() -> Unit) = runBlocking {
  change { byEntityType(Entity::class).forEach { delete(it) } }
  val scope = CoroutineScope(SupervisorJob())
  val (pluginScope, window) = startWelcome(scope, data)
  try {
    withContext(DockContextElement(IsNewUser, data.newUser) + LocalStorage(storage)) {
      withRenderLoopAndFrameClock(render = { welcomeWindow(window, pluginScope, data.fileManager) }) {
        Welcome(RenderLoop.runtimes.last(), window).body()
      }
    }
  } finally {
    scope.cancel()
  }
}

/** Waits, five seconds at most, until [cond] holds. */
suspend fun until(cond: suspend () -> Boolean) = withTimeout(5000) { while (!cond()) delay(20) }

/** The text of the selected side bar item. */
fun selected(tree: String) = tree.substringAfter("ListItem [selected", "").lines().first { "Text" in it }.substringAfter('"').dropLast(1)

/** What [body] printed to System.out. */
inline fun printed(body: () -> Unit): String {
  val out = System.out
  val buffer = ByteArrayOutputStream()
  System.setOut(PrintStream(buffer, true))
  try {
    body()
  } finally {
    System.setOut(out)
  }
  return buffer.toString()
}
