// Stand-in for the host: the clipboard, a plain holder of its text; each put is printed for the console user.
package fleet.frontend.clipboard

import noria.windowManagement.api.WindowManager

object Clipboard {
  @Volatile
  var text: String? = null
}

/** Puts [lines] on the clipboard, one a line. */
fun putToClipboard(windowManager: WindowManager, lines: List<String>) {
  Clipboard.text = lines.joinToString("\n")
  println("clipboard: ${Clipboard.text}")
}
