// Stand-in for the host: the headless UI runtime's entry points (see stubs/noria/Core.kt).
package noria.impl

object Runtime {
  /** Marks every live render loop dirty, so it renders again from the root. Called after every entity change. */
  fun markDirty() {
    noria.RenderRuntime.markAllDirty()
  }
}
