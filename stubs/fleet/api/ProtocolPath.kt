// Stand-in for the host: a path on a file system the protocol reaches (here: an absolute path).
package fleet.api

data class ProtocolPath(val path: String) {
  companion object {
    /** The path [path] spells, or null when it is not absolute. */
    fun ofOrNull(path: String): ProtocolPath? = ProtocolPath(path).takeIf { java.io.File(path).isAbsolute }
  }
}
