package fleet.supervisor.impl.dockui.licensing

import fleet.dock.connectors.region.Region

/** An entry of the region drop-down: a region, or the separator between groups of regions. */
sealed interface ChooseRegionDropdown {
  data class RegionItem(val region: Region) : ChooseRegionDropdown
  data object Separator : ChooseRegionDropdown
}
