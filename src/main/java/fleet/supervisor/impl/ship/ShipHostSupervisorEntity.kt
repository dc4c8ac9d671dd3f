/*
 * Stores each registered supervisor as a database entity holding the supervisor object and its
 * priority. The UNIQUE key index lets code find the entity for a SupervisorKey.
 * canCreateNewConnection tells whether the supervisor offers a form for adding hosts.
 */
package fleet.supervisor.impl.ship

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import fleet.supervisor.api.ShipHostSupervisor
import fleet.supervisor.api.SupervisorKey

/**
 * A registered supervisor, one per key; [priority] orders the new-connection choices, highest
 * first.
 */
data class ShipHostSupervisorEntity(override val eid: EID) : Entity {
  companion object : EntityType<ShipHostSupervisorEntity>(ShipHostSupervisorEntity::class, ::ShipHostSupervisorEntity) {
    /**
     * Because the index is unique, entity(key, someKey) yields at most one supervisor. Hosts are
     * matched to supervisors this way.
     */
    val key = requiredTransient<SupervisorKey>("key", Indexing.UNIQUE)
    val supervisor = requiredTransient<ShipHostSupervisor<Any, Any>>("supervisor")
    val priority = requiredTransient<Int>("priority")
  }

  val key: SupervisorKey by ShipHostSupervisorEntity.key
  val supervisor: ShipHostSupervisor<Any, Any> by ShipHostSupervisorEntity.supervisor
  val priority: Int by ShipHostSupervisorEntity.priority
}

/**
 * This is false when the supervisor has no new-connection renderer. NewConnection draws a form
 * only when a renderer is present.
 */
val ShipHostSupervisorEntity.canCreateNewConnection: Boolean
  get() = supervisor.newConnectionRenderer != null
