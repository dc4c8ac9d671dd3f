// Stand-in for the host: the file-system server ship's params and the request that launches a ship.
package fleet.dock.connectors

import fleet.dock.api.ShipDescriptor
import kotlinx.serialization.Serializable

data class ShipTypeId(val type: String)

@Serializable
data class FsdServerParams(val host: String, val port: Int) {
  companion object {
    const val FSD_SERVER_ROUTE: String = "fsd-server"
    val type: ShipTypeId = ShipTypeId("fsd")
  }
}

@Serializable
data class LaunchShipRequest(val descriptor: ShipDescriptor, val shipTypeId: String, val paramsJson: String, val id: String)
