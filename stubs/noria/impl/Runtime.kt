// Stand-in for the host: the headless UI runtime's entry points (see stubs/noria/Core.kt), including the forms that
// compiled composables call.
package noria.impl

import noria.NoriaContext
import noria.RenderRuntime

object Runtime {
  /** Marks every live render loop dirty, so it renders again from the root. Called after every entity change. */
  fun markDirty() {
    RenderRuntime.markAllDirty()
  }

  /** Opens a positional group for the call site [id]; closed by [exitScope]. */
  fun enterScope(scope: NoriaContext, id: Int) {
    RenderRuntime.current().pushGroup("scope$id")
  }

  fun exitScope(scope: NoriaContext) {
    RenderRuntime.current().popGroup()
  }

  /** A content lambda keyed by [key]; rendering it renders [block]. */
  fun <T> closure(key: Any?, block: T): T = block
}
