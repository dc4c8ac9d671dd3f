/*
 * Builds the database schema for the startup-tracing entity and returns a factory holding its
 * attribute ids. Properties are first attached to any attributes already found, then all three
 * attributes are declared, then their ids are looked up again and packed into the schema object
 * that the implementation class reads.
 */
package fleet.supervisor.impl.ship

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

object WelcomeScreenStartupTracingEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, WelcomeScreenStartupTracingEntity::class)
    val window = WelcomeScreenStartupTracingEntity::window
    // RTfindAttribute returns null when the attribute is unknown, so the let block is skipped and
    // only the later declaration applies.
    RTfindAttribute(this, window)?.let { attrId ->
      RTaddPropertyToAttribute(this, attrId, window)
    }
    val openReason = WelcomeScreenStartupTracingEntity::openReason
    RTfindAttribute(this, openReason)?.let { attrId ->
      RTaddPropertyToAttribute(this, attrId, openReason)
    }
    val runningShipsCount = WelcomeScreenStartupTracingEntity::runningShipsCount
    RTfindAttribute(this, runningShipsCount)?.let { attrId ->
      RTaddPropertyToAttribute(this, attrId, runningShipsCount)
    }
    // openReason and runningShipsCount use identical flag lists; window's list differs, setting
    // three more flags.
    RTdeclareAttribute(this,
      WelcomeScreenStartupTracingEntity::openReason,
      "fleet.supervisor.impl.ship.WelcomeScreenStartupTracingEntity/openReason",
      RTSchemaConstructor(
        false,
        false,
        false,
        false,
        false,
        false,
        true,
        false))
    RTdeclareAttribute(this,
      WelcomeScreenStartupTracingEntity::runningShipsCount,
      "fleet.supervisor.impl.ship.WelcomeScreenStartupTracingEntity/runningShipsCount",
      RTSchemaConstructor(
        false,
        false,
        false,
        false,
        false,
        false,
        true,
        false))
    RTdeclareAttribute(this,
      WelcomeScreenStartupTracingEntity::window,
      "fleet.supervisor.impl.ship.WelcomeScreenStartupTracingEntity/window",
      RTSchemaConstructor(
        false,
        true,
        false,
        true,
        false,
        true,
        true,
        false))
    // Lookups come after the declarations and use !!, so a missing attribute throws here instead
    // of yielding a schema with bad ids.
    val openReasonAttr = RTfindAttribute(this, WelcomeScreenStartupTracingEntity::openReason)!!.toLong()
    val runningShipsCountAttr = RTfindAttribute(this, WelcomeScreenStartupTracingEntity::runningShipsCount)!!.toLong()
    val windowAttr = RTfindAttribute(this, WelcomeScreenStartupTracingEntity::window)!!.toLong()
    // Argument order must match the schema constructor: openReason, runningShipsCount, then
    // window.
    return WelcomeScreenStartupTracingEntityGeneratedSchema(openReasonAttr, runningShipsCountAttr, windowAttr)
  }
}
