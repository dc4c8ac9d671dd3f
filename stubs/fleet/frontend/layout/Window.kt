// Stand-in for the host: window entities.
package fleet.frontend.layout

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.kernel.change

/** A window of the frontend; it goes when deleted (what refers to it with cascade goes with it). */
data class WindowEntity(override val eid: EID) : Entity {
  companion object : EntityType<WindowEntity>(WindowEntity::class, ::WindowEntity)

  val mainPanel: Panel get() = Panel(this)

  /** A window's panel of tabs; it has one tab area, which is the active one. */
  data class Panel(val window: WindowEntity) {
    val active: Panel get() = this
  }
}

/** Closes the window: deletes its entity. */
fun WindowEntity.deleteWindow() {
  change { delete(this@deleteWindow) }
}
