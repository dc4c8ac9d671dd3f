// Stand-in for the host: the topology API (providers, their services, and the updates a topology service sends).
package fleet.api.topology

import fleet.rpc.core.RemoteApiDescriptor
import fleet.util.UID
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

const val TOPOLOGY_SERVICE_ID: String = "topology"

@Serializable
@JvmInline
value class ApiFqn(val fqn: String)

@Serializable
@JvmInline
value class ProviderId(val id: String)

@Serializable
data class ProcessId(val uid: UID)

@Serializable
data class ApiInstanceDescription(val instanceId: String, val meta: JsonObject? = null)

@Serializable
data class EndpointDescription(val processId: ProcessId, val hostId: UID, val presentableName: String)

/** A provider of services, reachable on [route]. */
@Serializable
data class Provider(
  val route: String,
  val runningOnHostId: UID,
  val presentableName: String? = null,
  val servingHostId: UID? = null,
  val meta: Map<String, String> = emptyMap(),
  val capabilities: Map<ApiFqn, ApiInstanceDescription> = emptyMap(),
)

@Serializable
sealed class TopologyUpdate {
  /** The whole topology: these providers and no others. */
  @Serializable
  @SerialName("reset")
  data class Reset(val providers: Map<ProviderId, Provider>) : TopologyUpdate()

  /** Adds the provider, or replaces the one with the same id. */
  @Serializable
  @SerialName("put")
  data class Put(val providerId: ProviderId, val provider: Provider) : TopologyUpdate()

  @Serializable
  @SerialName("remove")
  data class Remove(val providerId: ProviderId) : TopologyUpdate()
}

interface TopologyApi {
  /** The topology as a stream of updates. */
  fun subscribe(): Flow<TopologyUpdate>
}

object TopologyApiRemoteApiDescriptorImpl : RemoteApiDescriptor<TopologyApi>(TopologyApi::class)
