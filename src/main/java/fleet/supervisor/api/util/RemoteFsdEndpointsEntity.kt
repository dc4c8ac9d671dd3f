/*
 * Entity type whose instances own the topology endpoints mirrored from one remote fsd connection.
 */
package fleet.supervisor.api.util

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import fleet.common.topology.TopologyEndpointEntity

data class RemoteFsdEndpointsEntity(override val eid: EID) : Entity {
  companion object : EntityType<RemoteFsdEndpointsEntity>(RemoteFsdEndpointsEntity::class, ::RemoteFsdEndpointsEntity) {
    /**
     * Flagged CASCADE_DELETE, so deleting the owner also deletes these endpoints.
     */
    val Endpoints = manyRef<TopologyEndpointEntity>("endpoints", RefFlags.CASCADE_DELETE)
  }

  val endpoints: Set<TopologyEndpointEntity> by Endpoints
}
