/*
 * Backs the entity interface with accessors that read and write attribute values through the
 * runtime, keyed by attribute ids held in the schema passed at construction.
 */
package fleet.supervisor.impl.ship

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.dock.connectors.LocalWorkspaceParams
import fleet.frontend.layout.WindowEntity

public class WelcomeScreenStartupTracingEntityGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: WelcomeScreenStartupTracingEntityGeneratedSchema,
) : BaseEntity(eid, WelcomeScreenStartupTracingEntity::class, initialized), WelcomeScreenStartupTracingEntity {
  /**
   * Getters cast the stored value unchecked, so a value of another type makes the read throw;
   * setters write through RTset.
   */
  override var openReason: LocalWorkspaceParams.ShipStartReason
    get() = RTget(this, entitySchema.openReasonAttr) as LocalWorkspaceParams.ShipStartReason
    set(value) {
      RTset(this, entitySchema.openReasonAttr, value)
    }

  override var runningShipsCount: Int
    get() = RTget(this, entitySchema.runningShipsCountAttr) as Int
    set(value) {
      RTset(this, entitySchema.runningShipsCountAttr, value)
    }

  override var window: WindowEntity
    get() = RTget(this, entitySchema.windowAttr) as WindowEntity
    set(value) {
      RTset(this, entitySchema.windowAttr, value)
    }
}
