/*
 * Holds the three attribute ids as an entity factory; each created implementation gets this same
 * schema, so all entities read identical ids.
 */
package fleet.supervisor.impl.ship

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class WelcomeScreenStartupTracingEntityGeneratedSchema(
  public val openReasonAttr: Long,
  public val runningShipsCountAttr: Long,
  public val windowAttr: Long,
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity =
    WelcomeScreenStartupTracingEntityGeneratedImpl(eid = eid, initialized = initialized, entitySchema = this)
}
