// Stand-in for the host: window sizes, window-event results and the window manager (which records what it is asked).
package noria.windowManagement.api

import java.util.concurrent.CopyOnWriteArrayList

data class Size(val width: Float, val height: Float)

enum class EventHandlerResult { Handled, Unhandled }

/** Runs [block] when this value is [kind]. */
inline fun <T> Any?.letIfIs(kind: T, block: (T) -> Unit) {
  if (this == kind) block(kind)
}

/** Opens URLs and reveals files for the UI; nothing leaves the process: each request is recorded and printed. */
class WindowManager {
  val requests = CopyOnWriteArrayList<String>()

  internal fun request(line: String) {
    requests.add(line)
    println(line)
  }
}

/** The platform's file manager, by name. */
class FileManager(val name: String)
