/*
 * Keeps the welcome screen's navigation in Compose state: the selected side-bar key and the
 * external params sent with the last navigation. The selected key is looked up against extension
 * entities on each read, and setCurrentSideBarItemExisted swaps in a default when that lookup
 * finds nothing.
 */
package fleet.supervisor.impl.welcomescreen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester

import com.jetbrains.rhizomedb.lookupOne

import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.supervisor.api.WelcomeScreenItemExtensionEntity
import fleet.util.UID

class WelcomeScreenViewModel(selectedSideBarItem: WelcomeScreenItemKey) {
  private val sideBarItem: MutableState<WelcomeScreenItemKey> =
    mutableStateOf(selectedSideBarItem)
  private val detailExternalParams: MutableState<Map<String, String>> = mutableStateOf(mapOf())

  // focus requester kept for the content of the selected navigation item
  val contentFocusRequester: FocusRequester = FocusRequester()
  
  fun getCurrentDetailItemExternalParams(): Map<String, String> = detailExternalParams.value

  fun getCurrentSideBarItem(): State<WelcomeScreenItemKey> = sideBarItem

  /**
   * Looked up on every access and not cached, so it turns null as soon as no extension entity has
   * the selected key.
   */
  val currentDetailItem: WelcomeScreenItemExtensionEntity?
    get() = lookupOne(WelcomeScreenItemExtensionEntity::key, getCurrentSideBarItem().value)

  fun isItemExists(): Boolean {
    return currentDetailItem != null
  }

  fun setCurrentSideBarItem(key: WelcomeScreenItemKey, externalParams: Map<String, String>? = null) {
    // Null externalParams gives an empty map with no __unique entry, but any non-null map gets one
    // added, even an empty map.
    val params: Map<String, String> = externalParams.let {
      if (it != null) {
        // a random __unique entry makes the params of every navigation distinct
        val navigationParamSalt = "__unique" to UID.random().id
        it + navigationParamSalt
      } else emptyMap()
    }
    detailExternalParams.value = params
    sideBarItem.value = key
    WelcomeScreenReports.logNavigation(key)
  }

  /**
   * If no extension entity has the current key, defaultItem is selected without checking it;
   * params are left as they are and no navigation is logged.
   */
  fun setCurrentSideBarItemExisted(defaultItem: WelcomeScreenItemKey) {
    val item = sideBarItem.value
    val newItem = if (item.exists) item else defaultItem
    sideBarItem.value = newItem
  }
}

internal val WelcomeScreenItemKey.exists: Boolean
  get() = lookupOne(WelcomeScreenItemExtensionEntity::key, this) != null
