// Stand-in for the host: the saved region setting, kept in memory for the life of the process.
package fleet.common.region

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** The saved region; a coroutine context may carry its own, else the process-wide one is used. */
class RegionSettings : AbstractCoroutineContextElement(RegionSettings) {
  companion object Key : CoroutineContext.Key<RegionSettings> {
    val default = RegionSettings()
  }

  /** The external id of the saved region; null while none is saved. */
  @Volatile
  var regionId: String? = null
    private set

  fun setRegionId(id: String?) {
    regionId = id
  }
}

fun CoroutineContext.getRegionSettings(): RegionSettings = this[RegionSettings] ?: RegionSettings.default
