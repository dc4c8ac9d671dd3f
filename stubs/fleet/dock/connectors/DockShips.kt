// Stand-in for the host: the launcher's descriptor serializer, the local settings it captured and the supervisor ship's id.
package fleet.dock.connectors

import fleet.dock.api.ShipDescriptor
import fleet.dock.api.ShipId
import kotlinx.serialization.KSerializer

class ShipPluginDescriptorSerializer : KSerializer<ShipDescriptor> by ShipDescriptor.serializer()

/** The local settings the launcher captured at start (values are JSON texts); null when it captured none. */
object CapturedLocalSettings {
  @Volatile
  var settings: Map<String, String>? = null
}

fun capturedLocalSettings(): Map<String, String>? = CapturedLocalSettings.settings

val supervisorShipId: ShipId = ShipId(java.util.UUID.randomUUID().toString())
