// Stand-in for the host: the client transport; it reaches the endpoint served in this process at the given address.
package fleet.rpc.ktor

import fleet.net.HttpClientEngine
import fleet.rpc.client.ClientEndpoint
import fleet.rpc.client.ClientId
import fleet.rpc.client.InProcessEndpoints
import fleet.rpc.client.TransportFactory

/** Each connection reads [endpoint] anew. */
fun ktorTransportFactory(engine: HttpClientEngine, endpoint: () -> ClientEndpoint): TransportFactory =
  TransportFactory { InProcessEndpoints.connect(endpoint().address) }

fun workspaceServerClientEndpoint(address: String, clientId: ClientId, name: String): ClientEndpoint =
  ClientEndpoint(address, clientId, name)
