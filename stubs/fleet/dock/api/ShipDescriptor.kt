// Stand-in for the host: the descriptor of a ship (a backend process the launcher starts) and a ship's id.
package fleet.dock.api

import kotlinx.serialization.Serializable

@Serializable
data class ShipVersion(val version: String)

@Serializable
data class ShipDescriptor(val version: ShipVersion, val signature: String? = null)

@Serializable
data class ShipId(val id: String)
