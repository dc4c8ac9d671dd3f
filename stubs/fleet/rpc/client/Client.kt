// Stand-in for the host: the RPC client. No network: a client reaches the endpoints served in this process, by address.
package fleet.rpc.client

import fleet.api.topology.TOPOLOGY_SERVICE_ID
import fleet.api.topology.TopologyApi
import fleet.api.topology.TopologyUpdate
import fleet.common.topology.ServiceEntity2
import fleet.dock.connectors.FsdServerParams
import fleet.rpc.core.RemoteApiDescriptor
import fleet.rpc.core.Serialization
import fleet.util.UID
import fleet.util.logging.logger
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow

data class ClientId(val uid: UID)

/** Where a client connects: the address, and the client's id and name there. */
data class ClientEndpoint(val address: String, val clientId: ClientId, val name: String)

/** Connects anew for each call that needs a connection. */
fun interface TransportFactory {
  fun connect(): InProcessEndpoint
}

/** The services of one endpoint, by route and service id. */
class InProcessEndpoint(private val services: Map<Pair<String, String>, Any>) {
  fun service(route: String, serviceId: String): Any =
    services[route to serviceId] ?: throw IOException("no service $serviceId on route $route")
}

/** The endpoints this process serves, by address. */
object InProcessEndpoints {
  private val endpoints = ConcurrentHashMap<String, InProcessEndpoint>()

  /**
   * Serves at [address] a remote fsd whose topology service sends [updates] to each subscriber (a new
   * subscription collects the flow anew). A flow's `emit` returns once the subscriber has handled the update.
   */
  fun serve(address: String, updates: Flow<TopologyUpdate>) {
    val topology = object : TopologyApi {
      override fun subscribe(): Flow<TopologyUpdate> = updates
    }
    endpoints[address] = InProcessEndpoint(mapOf((FsdServerParams.FSD_SERVER_ROUTE to TOPOLOGY_SERVICE_ID) to topology))
  }

  fun connect(address: String): InProcessEndpoint = endpoints[address] ?: throw IOException("nothing is served at $address")
}

/** Updates fed one by one to a served topology: [send] returns once the subscriber has handled the update. */
class TopologyFeed {
  private val steps = Channel<Pair<TopologyUpdate, CompletableDeferred<Unit>>>()

  /** Ends when the feed is closed; each update goes to one subscriber. */
  val updates: Flow<TopologyUpdate> = flow {
    for ((update, handled) in steps) {
      try {
        emit(update)
      } finally {
        handled.complete(Unit)
      }
    }
  }

  suspend fun send(update: TopologyUpdate) {
    CompletableDeferred<Unit>().also { steps.send(update to it) }.await()
  }

  fun close() {
    steps.close()
  }
}

class FleetClient internal constructor(private val transport: TransportFactory) {
  /** Resolves the remote object that calls to a service id on a route go to. */
  val invocationHandlerFactory: (String, String) -> Any = { route, serviceId -> transport.connect().service(route, serviceId) }
  private val serviceProxy = ServiceProxy(this)

  fun asServiceProxy(): ServiceProxy = serviceProxy
}

class ServiceProxy internal constructor(private val client: FleetClient) {
  /** The local services this client exposes (see mirrorServices). */
  val mirrored = MutableStateFlow<List<ServiceEntity2>>(emptyList())

  fun <T : Any> proxy(descriptor: RemoteApiDescriptor<T>, routingToken: String, serviceId: String): T =
    descriptor.api.java.cast(client.invocationHandlerFactory(routingToken, serviceId))
}

suspend fun <T> withFleetClient(
  clientId: ClientId,
  transportFactory: TransportFactory,
  serialization: () -> Serialization,
  body: suspend CoroutineScope.(FleetClient) -> T,
): T = coroutineScope { body(FleetClient(transportFactory)) }

private object Durable

private val logger = logger<Durable>()

/** Runs [body] until it returns, again after a pause each time it fails (a lost connection, a failed call). */
suspend fun <T> durable(body: suspend CoroutineScope.() -> T): T {
  while (true) {
    try {
      return coroutineScope(body)
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      logger.warn(e) { "call failed, retrying" }
      delay(1000)
    }
  }
}
