// Stand-in for the host: the local topology as entities (hosts, endpoints, service providers, services).
package fleet.common.topology

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.entity
import fleet.api.topology.ApiFqn
import fleet.api.topology.EndpointDescription
import fleet.api.topology.ProviderId
import fleet.rpc.client.ServiceProxy
import fleet.rpc.core.RemoteApiDescriptor
import fleet.util.UID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.JsonObject

data class HostEntity(override val eid: EID) : Entity {
  companion object : EntityType<HostEntity>(HostEntity::class, ::HostEntity) {
    val HostIdAttr = requiredTransient<UID>("hostId", Indexing.UNIQUE)
    val LabelAttr = requiredTransient<String>("label")
  }
}

/** Where providers are reached: one endpoint per routing token. */
data class TopologyEndpointEntity(override val eid: EID) : Entity {
  companion object : EntityType<TopologyEndpointEntity>(TopologyEndpointEntity::class, ::TopologyEndpointEntity) {
    val RoutingTokenAttr = requiredTransient<String>("routingToken", Indexing.UNIQUE)
    val DescriptionAttr = requiredTransient<EndpointDescription>("description")
  }

  val routingToken: String by RoutingTokenAttr
}

/** A provider goes with its endpoint. */
data class ServiceProviderEntity(override val eid: EID) : Entity {
  companion object : EntityType<ServiceProviderEntity>(ServiceProviderEntity::class, ::ServiceProviderEntity) {
    val EndpointAttr = requiredRef<TopologyEndpointEntity>("endpoint", RefFlags.CASCADE_DELETE_BY)
    val ProviderIdAttr = requiredTransient<ProviderId>("providerId", Indexing.UNIQUE)
    val PresentableNameAttr = requiredTransient<String>("presentableName")
    val ServingHostIdAttr = optionalTransient<UID>("servingHostId")
    val CustomMetaAttr = requiredTransient<Map<String, String>>("customMeta")
  }

  val endpoint: TopologyEndpointEntity by EndpointAttr
  val providerId: ProviderId by ProviderIdAttr
}

/** One service of a provider; it goes with its provider. */
data class ServiceEntity2(override val eid: EID) : Entity {
  companion object : EntityType<ServiceEntity2>(ServiceEntity2::class, { ServiceEntity2(it) }) {
    val InstanceIdAttr = requiredTransient<String>("instanceId")
    val ApiFqnAttr = requiredTransient<ApiFqn>("apiFqn")
    val MetaAttr = requiredTransient<JsonObject>("meta")
    val ProviderAttr = requiredRef<ServiceProviderEntity>("provider", RefFlags.CASCADE_DELETE_BY)
  }

  val instanceId: String by InstanceIdAttr
  val apiFqn: ApiFqn by ApiFqnAttr
  val provider: ServiceProviderEntity by ProviderAttr
}

fun ChangeScope.ServiceEntity2(instanceId: String, apiFqn: ApiFqn, meta: JsonObject, provider: ServiceProviderEntity): ServiceEntity2 =
  ServiceEntity2.new {
    it[ServiceEntity2.InstanceIdAttr] = instanceId
    it[ServiceEntity2.ApiFqnAttr] = apiFqn
    it[ServiceEntity2.MetaAttr] = meta
    it[ServiceEntity2.ProviderAttr] = provider
  }

/** A service found for an API. */
data class Service<T : Any>(val entity: ServiceEntity2)

val RemoteApiDescriptor<*>.apiFqn: ApiFqn get() = ApiFqn(api.java.name)

val TopologyEndpointEntity.providers: List<ServiceProviderEntity>
  get() = ServiceProviderEntity.all().filter { it.endpoint == this }

val ServiceProviderEntity.services: List<ServiceEntity2>
  get() = ServiceEntity2.all().filter { it.provider == this }

fun providerById(providerId: ProviderId): ServiceProviderEntity? = entity(ServiceProviderEntity.ProviderIdAttr, providerId)

fun <T : Any> ServiceProviderEntity.service(descriptor: RemoteApiDescriptor<T>): Service<T>? =
  services.firstOrNull { it.apiFqn == descriptor.apiFqn }?.let { Service(it) }

/** The services by the API they serve, kept current while [contractIndexer] runs. */
val contracts = MutableStateFlow<Map<ApiFqn, List<ServiceEntity2>>>(emptyMap())

suspend fun contractIndexer(): Nothing = onEachChange {
  contracts.value = ServiceEntity2.all().groupBy { it.apiFqn }
}

/** Keeps the list of services the client exposes current: those of the endpoints that pass [filter] (of all endpoints when [exposeAll]). */
suspend fun mirrorServices(proxy: ServiceProxy, exposeAll: Boolean, filter: (TopologyEndpointEntity) -> Boolean): Nothing = onEachChange {
  proxy.mirrored.value = ServiceEntity2.all().filter { exposeAll || filter(it.provider.endpoint) }
}

/** Runs [body] now and after every change, reading the database under its lock. */
private suspend fun onEachChange(body: () -> Unit): Nothing = DB.revision.collect { synchronized(DB) { body() } }
