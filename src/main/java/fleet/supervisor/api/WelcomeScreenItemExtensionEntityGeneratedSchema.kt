/*
 * Keeps the item and key attribute ids and builds each entity by its id, passing itself as that
 * entity's schema.
 */
package fleet.supervisor.api

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class WelcomeScreenItemExtensionEntityGeneratedSchema(
  val itemAttr: Long,
  val keyAttr: Long,
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity {
    return WelcomeScreenItemExtensionEntityGeneratedImpl(eid, initialized, this)
  }
}
