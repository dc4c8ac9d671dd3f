/*
 * Mirrors the topology of a remote fsd server into the local entity database and writes the
 * request file used to launch that server. withRemoteFsdConnection creates a
 * RemoteFsdEndpointsEntity and connects an RPC client to the address in addressFlow. It then
 * subscribes to the remote topology API, and putProvider turns each update into endpoint, provider
 * and service entities owned by that entity. Meanwhile body runs against the entity, which is
 * deleted once body returns. getLaunchFsdShipRequestFilePath serializes a launch request for the
 * ship into a temporary JSON file and returns that file's path.
 */
package fleet.supervisor.api.util

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.takeIfExists
import fleet.api.FsApi
import fleet.api.topology.ApiFqn
import fleet.api.topology.ApiInstanceDescription
import fleet.api.topology.EndpointDescription
import fleet.api.topology.ProcessId
import fleet.api.topology.Provider
import fleet.api.topology.ProviderId
import fleet.api.topology.TOPOLOGY_SERVICE_ID
import fleet.api.topology.TopologyApi
import fleet.api.topology.TopologyApiRemoteApiDescriptorImpl
import fleet.api.topology.TopologyUpdate
import fleet.common.topology.HostEntity
import fleet.common.topology.Service
import fleet.common.topology.ServiceEntity2
import fleet.common.topology.contractIndexer
import fleet.common.topology.impl.Implementation
import fleet.common.topology.impl.ImplementationContainer
import fleet.common.topology.impl.createOrReplaceTopologyEndpoint
import fleet.common.topology.impl.newServiceProvider
import fleet.common.topology.mirrorServices
import fleet.common.topology.providerById
import fleet.common.topology.providers
import fleet.common.topology.service
import fleet.dock.api.ShipDescriptor
import fleet.dock.connectors.FsdServerParams
import fleet.dock.connectors.LaunchShipRequest
import fleet.kernel.change
import fleet.kernel.withEntities
import fleet.net.HttpClientApi
import fleet.preferences.isFleetUnpublishedBuild
import fleet.rpc.client.ClientId
import fleet.rpc.client.FleetClient
import fleet.rpc.client.durable
import fleet.rpc.client.withFleetClient
import fleet.rpc.core.Serialization
import fleet.rpc.ktor.ktorTransportFactory
import fleet.rpc.ktor.workspaceServerClientEndpoint
import fleet.tracing.spannedScope
import fleet.util.UID
import fleet.util.async.use
import fleet.util.async.useAll
import fleet.util.logging.logger
import java.nio.file.Files
import kotlin.io.path.writeText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Exists only to name this file's logger.
 */
private object RemoteFsd

private val logger = logger<RemoteFsd>()

suspend fun withRemoteFsdConnection(
    addressFlow: StateFlow<String>,
    serialization: Serialization,
    clientApi: HttpClientApi,
    body: suspend CoroutineScope.(remotesFsdEntity: RemoteFsdEndpointsEntity) -> Unit,
) {
    spannedScope("withRemoteFsdConnection") {
        // The owning entity is created before the client starts, so the mirroring filter, every
        // update and body all refer to the same owner of the mirrored endpoints.
        val remotesFsdEntity = change {
            RemoteFsdEndpointsEntity.new()
        }

        launch {
            val clientId = ClientId(UID.random())

            val httpClientEngine = clientApi.httpClientEngine()
            // The address is read inside the lambda rather than captured once, so it reflects
            // addressFlow's value each time the factory calls it.
            val transportFactory = ktorTransportFactory(httpClientEngine) {
                workspaceServerClientEndpoint(
                    addressFlow.value,
                    clientId,
                    "remote_fsd_client"
                )
            }

            // A single process id is shared by every endpoint created for this connection, so all
            // mirrored endpoints describe one remote process.
            val staticProcessId = ProcessId(UID.random())
            withFleetClient(
                clientId,
                transportFactory,
                { serialization }
            ) { clientService ->

                val mirrorServices = launch {
                    // The predicate passes only endpoints owned by remotesFsdEntity, so other
                    // topology endpoints are left out of this mirroring.
                    mirrorServices(clientService.asServiceProxy(), false) {
                        remotesFsdEntity.endpoints.contains(it)
                    }
                }

                val contractIndexer = launch {
                    contractIndexer()
                }

                useAll(mirrorServices, contractIndexer) {
                    durable {
                        try {
                            val serviceProxy = clientService.asServiceProxy()
                            // If the descriptor is null, checkNotNull throws an
                            // IllegalStateException carrying the message below.
                            val remoteApiDescriptor = checkNotNull(TopologyApiRemoteApiDescriptorImpl) {
                                "Couldn't get remoteApiDescriptor for ${TopologyApi::class}, enable RPC plugin"
                            }
                            val topologyApi =
                                serviceProxy.proxy(
                                    remoteApiDescriptor,
                                    routingToken = FsdServerParams.FSD_SERVER_ROUTE,
                                    serviceId = TOPOLOGY_SERVICE_ID,
                                )

                            // Each update is applied in its own change, so all the entities from
                            // one update are written together.
                            topologyApi.subscribe().collect {
                                logger.info { "Received remote topology update: $it" }
                                when (it) {
                                    is TopologyUpdate.Reset -> {
                                        // Reset replaces the whole mirror. Every endpoint owned so
                                        // far is deleted first, then each provider in the snapshot
                                        // is added, all within one change.
                                        change {
                                            remotesFsdEntity.endpoints.forEach { it.delete() }
                                            for ((providerId, provider) in it.providers) {
                                                putProvider(
                                                    providerId,
                                                    provider,
                                                    staticProcessId,
                                                    clientService,
                                                    remotesFsdEntity
                                                )
                                            }
                                        }
                                    }
                                    is TopologyUpdate.Put -> {
                                        change {
                                            putProvider(
                                                it.providerId,
                                                it.provider,
                                                staticProcessId,
                                                clientService,
                                                remotesFsdEntity
                                            )
                                        }
                                    }
                                    is TopologyUpdate.Remove -> {
                                        change {
                                            val provider = providerById(it.providerId)
                                            if (provider != null) {
                                                // An endpoint holding only this provider is deleted
                                                // whole, while an endpoint with other providers
                                                // loses just this one. A provider id that is not
                                                // found is ignored.
                                                if (provider.endpoint.providers.size == 1) {
                                                    provider.endpoint.delete()
                                                } else {
                                                    provider.delete()
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            // Clears the mirrored endpoints before rethrowing. The change is
                            // skipped once the scope is no longer active, for example after
                            // cancellation.
                            if (isActive) change { remotesFsdEntity.endpoints.forEach { it.delete() } }
                            throw e
                        }
                        // Also clears the mirror when the subscription flow ends normally, so no
                        // endpoints outlive the subscription.
                        if (isActive) change { remotesFsdEntity.endpoints.forEach { it.delete() } }
                    }
                }
            }
        } use {
            // coroutineScope makes body return only after all of its child coroutines finish, and
            // only then is the entity deleted.
            withEntities(remotesFsdEntity) {
                coroutineScope {
                    body(remotesFsdEntity)
                }
            }
            // takeIfExists turns the deletion into a no-op if the entity has already been removed.
            change { remotesFsdEntity.takeIfExists()?.delete() }
        }
    }
}

/**
 * Adds one provider as an endpoint owned by remotesFsdEntity and makes sure a HostEntity exists
 * for its serving host. It then registers each capability as a service whose implementation is a
 * proxy built from clientService. As a ChangeScope extension, it can only be called inside a
 * change.
 */
private fun ChangeScope.putProvider(
    providerId: ProviderId,
    provider: Provider,
    processId: ProcessId,
    clientService: FleetClient,
    remotesFsdEntity: RemoteFsdEndpointsEntity
) {
    val endpointDescription = EndpointDescription(
        processId = processId,
        hostId = provider.runningOnHostId,
        presentableName = "remote fsd"
    )
    val endpoint = createOrReplaceTopologyEndpoint(
        partition = defaultPart,
        routingToken = provider.route,
        endpointDescription = endpointDescription
    )

    add(remotesFsdEntity, RemoteFsdEndpointsEntity.Endpoints, endpoint)
    // Makes sure a host entity exists for the serving host
    val servingHost = provider.servingHostId?.let { servingHostId ->
        withDefaultPart(defaultPart) {
            // An existing host with this id is reused, and a new one is created only when none
            // exists, so repeated puts never duplicate it. A provider named "Fsd" gives the label
            // "Fsd host".
            entity(HostEntity.HostIdAttr, servingHostId) ?: HostEntity.new {
                it[HostEntity.LabelAttr] = provider.presentableName + " host"
                it[HostEntity.HostIdAttr] = servingHostId
            }
        }
    }

    // A null presentable name is stored as "unnamed".
    val providerEntity = endpoint.newServiceProvider(
        presentableName = provider.presentableName ?: "unnamed",
        providerId = providerId,
        servingHostId = provider.servingHostId,
        customMeta = provider.meta,
    )

    for ((apiFqn: ApiFqn, description: ApiInstanceDescription) in provider.capabilities) {
        // Each capability becomes its own service entity in the provider's partition. Missing meta
        // becomes an empty JSON object.
        val serviceEntity = withPartOf(providerEntity) {
            ServiceEntity2(
                instanceId = description.instanceId,
                apiFqn = apiFqn,
                meta = description.meta ?: JsonObject(emptyMap()),
                provider = providerEntity
            )
        }
        // Attaches a proxy implementation to the service, built from clientService's invocation
        // handler factory and service proxy.
        new(ImplementationContainer::class) {
            service = serviceEntity
            impl = Implementation.Proxy(
                clientService.invocationHandlerFactory,
                clientService.asServiceProxy()
            )
        }
    }
}

/**
 * Unpublished builds get a new random id on every read. Published builds get a stable id: version
 * 1.2 gives "remotefsd-1.2".
 */
val ShipDescriptor.fsdShipId: String
    get() = if (isFleetUnpublishedBuild())
        UID.random().id
    else
        "remotefsd-" + version.version

/**
 * The id is read once, so the request holds a single value even when it is random. The blocking
 * file work runs in runInterruptible so that cancellation can interrupt it, and the file is marked
 * for deletion when the JVM exits.
 */
suspend fun getLaunchFsdShipRequestFilePath(shipDescriptor: ShipDescriptor, host: String = "127.0.0.1"): String {
    val launchShipRequest = getLaunchShipRequest(shipDescriptor.fsdShipId, shipDescriptor, host)
    return runInterruptible {
        val file = Files.createTempFile("launchShipRequest", ".json")
        file.writeText(launchShipRequest)
        file.toFile().deleteOnExit()
        file.toRealPath().toString()
    }
}

/**
 * The server params, with port 0, are JSON-encoded first and embedded as a string field inside the
 * outer LaunchShipRequest JSON.
 */
private fun getLaunchShipRequest(shipId: String, shipDescriptor: ShipDescriptor, host: String): String {
    val params = FsdServerParams(
        host = host,
        port = 0
    )

    val encodedParams = Json.encodeToString(FsdServerParams.serializer(), params)
    return Json.encodeToString(
        LaunchShipRequest.serializer(), LaunchShipRequest(
            descriptor = shipDescriptor,
            shipTypeId = FsdServerParams.type.type,
            paramsJson = encodedParams,
            id = shipId
        )
    )
}

/**
 * Walks the endpoints and then their providers, returning the first FsApi service found, or null
 * when no provider offers one.
 */
val RemoteFsdEndpointsEntity.anyFsService: Service<FsApi>?
    get() = endpoints.firstNotNullOfOrNull { endpoint ->
        endpoint.providers.firstNotNullOfOrNull { sp ->
            sp.service(FsApi)
        }
    }
