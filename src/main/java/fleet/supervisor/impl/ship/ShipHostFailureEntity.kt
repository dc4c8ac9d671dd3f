package fleet.supervisor.impl.ship

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.exists
import fleet.supervisor.api.ShipHostEntity

/**
 * A failure of a host's connection; the host shows as failed while it stands, and it goes with
 * the host.
 */
data class ShipHostFailureEntity(override val eid: EID) : Entity {
  companion object : EntityType<ShipHostFailureEntity>(ShipHostFailureEntity::class, ::ShipHostFailureEntity) {
    val host = requiredRef<ShipHostEntity>("host", RefFlags.CASCADE_DELETE_BY)
    val title = requiredTransient<String>("title")
    val description = optionalTransient<String>("description")
  }

  val host: ShipHostEntity by ShipHostFailureEntity.host
  val title: String by ShipHostFailureEntity.title
  val description: String? by ShipHostFailureEntity.description
}

val ShipHostEntity.failure: ShipHostFailureEntity?
  get() = entity(ShipHostFailureEntity.host, this)

/**
 * A host is offered while it exists and its supervisor is registered.
 */
val ShipHostEntity.isAvailable: Boolean
  get() = exists() && entity(ShipHostSupervisorEntity.key, supervisorKey) != null
