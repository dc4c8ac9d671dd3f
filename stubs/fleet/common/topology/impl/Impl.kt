// Stand-in for the host: creating endpoints and providers in the local topology, and how a service is implemented.
package fleet.common.topology.impl

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.entity
import fleet.api.topology.EndpointDescription
import fleet.api.topology.ProviderId
import fleet.common.topology.ServiceEntity2
import fleet.common.topology.ServiceProviderEntity
import fleet.common.topology.TopologyEndpointEntity
import fleet.common.topology.providerById
import fleet.kernel.change
import fleet.rpc.client.ServiceProxy
import fleet.util.UID

sealed class Implementation {
  /** Calls go through a client connection: [invocationHandlerFactory] resolves the remote object of a route and service id. */
  data class Proxy(val invocationHandlerFactory: (String, String) -> Any, val serviceProxy: ServiceProxy) : Implementation()
}

/** A service's implementation; it goes with the service. */
interface ImplementationContainer : LegacyEntity {
  @CascadeDeleteBy
  var service: ServiceEntity2
  var impl: Implementation
}

/** The endpoint of [routingToken] with the new description; made when there is none, so its providers stay. */
fun ChangeScope.createOrReplaceTopologyEndpoint(partition: Int, routingToken: String, endpointDescription: EndpointDescription): TopologyEndpointEntity =
  entity(TopologyEndpointEntity.RoutingTokenAttr, routingToken)
    ?.also { set(it, TopologyEndpointEntity.DescriptionAttr, endpointDescription) }
    ?: TopologyEndpointEntity.new {
      it[TopologyEndpointEntity.RoutingTokenAttr] = routingToken
      it[TopologyEndpointEntity.DescriptionAttr] = endpointDescription
    }

/** A new provider on this endpoint; one with the same id is deleted first, with its services. */
fun TopologyEndpointEntity.newServiceProvider(
  presentableName: String,
  providerId: ProviderId,
  servingHostId: UID?,
  customMeta: Map<String, String>,
): ServiceProviderEntity = change {
  providerById(providerId)?.delete()
  ServiceProviderEntity.new {
    it[ServiceProviderEntity.EndpointAttr] = this@newServiceProvider
    it[ServiceProviderEntity.ProviderIdAttr] = providerId
    it[ServiceProviderEntity.PresentableNameAttr] = presentableName
    it[ServiceProviderEntity.ServingHostIdAttr] = servingHostId
    it[ServiceProviderEntity.CustomMetaAttr] = customMeta
  }
}
