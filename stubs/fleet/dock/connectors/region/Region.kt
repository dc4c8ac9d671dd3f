// Stand-in for the host: the regions a user can choose.
package fleet.dock.connectors.region

data class Region(val externalId: String, val displayName: String)

object Regions {
  val notSet = Region("", "Not selected")
  val china = Region("china", "China")
  val all: List<Region> = listOf(
    Region("global", "Global"),
    Region("europe", "Europe"),
    Region("north-america", "North America"),
    china,
  )
}
