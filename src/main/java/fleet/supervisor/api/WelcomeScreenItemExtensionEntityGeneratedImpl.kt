/*
 * Schema-backed implementation of the welcome-screen extension entity: each property reads and
 * writes its matching attribute from the supplied schema through RTget and RTset.
 */
package fleet.supervisor.api

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

class WelcomeScreenItemExtensionEntityGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: WelcomeScreenItemExtensionEntityGeneratedSchema): BaseEntity(eid, WelcomeScreenItemExtensionEntity::class, initialized), WelcomeScreenItemExtensionEntity {

  /**
   * RTget returns an untyped value, so each getter casts it to the property's declared type.
   */
  override var item: fleet.supervisor.api.WelcomeScreenItem
    get() = RTget(this, entitySchema.itemAttr) as fleet.supervisor.api.WelcomeScreenItem
    set(value) = RTset(this, entitySchema.itemAttr, value)
  override var key: fleet.dock.connectors.WelcomeScreenItemKey
    get() = RTget(this, entitySchema.keyAttr) as fleet.dock.connectors.WelcomeScreenItemKey
    set(value) = RTset(this, entitySchema.keyAttr, value)
}
