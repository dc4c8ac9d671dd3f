package fleet.supervisor.api

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.entity
import fleet.util.openmap.SerializedValue

/**
 * Names a supervisor, the plugin that reaches one kind of host.
 */
data class SupervisorKey(val key: String)

enum class HostConnectionStatus { Connecting, Ready }

/**
 * A machine ships run on, reached through the supervisor under [supervisorKey]. [hostId] and
 * [hostParams] are stored in the supervisor's own serialized forms.
 */
data class ShipHostEntity(override val eid: EID) : Entity, Comparable<ShipHostEntity> {
  companion object : EntityType<ShipHostEntity>(ShipHostEntity::class, ::ShipHostEntity) {
    val hostId = requiredTransient<SerializedValue>("hostId")
    val supervisorKey = requiredTransient<SupervisorKey>("supervisorKey")
    val hostParams = requiredTransient<SerializedValue>("hostParams")
    val latestUseDate = optionalTransient<Long>("latestUseDate")
    val autoConnect = optionalTransient<Boolean>("autoConnect")

    fun bySupervisorKey(key: SupervisorKey): List<ShipHostEntity> = all().filter { it.supervisorKey == key }
  }

  val hostId: SerializedValue by ShipHostEntity.hostId
  val supervisorKey: SupervisorKey by ShipHostEntity.supervisorKey
  val hostParams: SerializedValue by ShipHostEntity.hostParams
  val latestUseDate: Long? by ShipHostEntity.latestUseDate
  private val autoConnectValue: Boolean? by ShipHostEntity.autoConnect
  val autoConnect: Boolean get() = autoConnectValue == true

  /**
   * The current connection; null when the host is not connected.
   */
  val connection: ShipHostConnectionEntity? get() = entity(ShipHostConnectionEntity.host, this)

  /**
   * The most recently used host comes first; hosts never used follow in creation order.
   */
  override fun compareTo(other: ShipHostEntity): Int =
    compareValuesBy(this, other, { -(it.latestUseDate ?: 0L) }, { it.eid })
}

/**
 * A host's connection, one at most per host, gone with the host. [shipsHost] is the machine's
 * topology host once the connection knows it.
 */
data class ShipHostConnectionEntity(override val eid: EID) : Entity {
  companion object : EntityType<ShipHostConnectionEntity>(ShipHostConnectionEntity::class, ::ShipHostConnectionEntity) {
    val host = requiredRef<ShipHostEntity>("host", RefFlags.CASCADE_DELETE_BY, RefFlags.UNIQUE)
    val status = requiredTransient<HostConnectionStatus>("status")
    val shipsHost = optionalRef<Entity>("shipsHost")
  }

  val host: ShipHostEntity by ShipHostConnectionEntity.host
  val status: HostConnectionStatus by ShipHostConnectionEntity.status
  val shipsHost: Entity? by ShipHostConnectionEntity.shipsHost
}
