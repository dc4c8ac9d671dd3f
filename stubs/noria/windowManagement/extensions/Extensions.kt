// Stand-in for the host: window events, render APIs and window-manager requests (recorded, see WindowManager).
package noria.windowManagement.extensions

import noria.windowManagement.api.FileManager
import noria.windowManagement.api.WindowManager
import java.nio.file.Path

sealed interface WindowEvent {
  data object CloseRequested : WindowEvent
}

/** Nothing is drawn, so there is one render API. */
enum class RenderApis {
  Headless;

  companion object {
    fun fromStringOrDefault(value: String): RenderApis = entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: Headless
  }
}

private val defaultWindowManager = WindowManager()

fun windowManager(): WindowManager = defaultWindowManager

fun WindowManager.openUrl(url: String) = request("open url: $url")

val FileManager.displayName: String get() = name

fun revealFileInManager(fileManager: FileManager, path: Path) = windowManager().request("reveal in ${fileManager.name}: $path")
