// Stand-in for the host: showing paths under the user's home folder with ~.
package fleet.common.fs

/** [path] with the user's home folder replaced by ~; null when the user's home is unknown. */
fun collapseUserHome(path: String): String? {
  val home = System.getProperty("user.home")?.trimEnd('/', '\\')?.takeIf { it.isNotEmpty() } ?: return null
  return if (path == home || path.startsWith("$home/") || path.startsWith("$home\\")) "~" + path.substring(home.length) else path
}
