// Stand-in for the host: the version of the running ship, from the system property "ship.version".
package fleet.common.plugins

import fleet.dock.api.ShipVersion

fun currentShipVersion(): ShipVersion = ShipVersion(System.getProperty("ship.version", "dev"))
