/*
 * Passes a navigation request from an action to a window's welcome screen through the database.
 * requestWelcomeScreenNavigation writes the request, and the screen reads it back through
 * welcomeScreenNavigationRequest on the window.
 */
package fleet.supervisor.impl.welcomescreen

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.entity
import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.frontend.layout.WindowEntity
import fleet.kernel.change

/**
 * Asks a window's welcome screen to select the item under [key] and hand it [params]. A window
 * holds its latest request only; the request goes with the window.
 */
data class WelcomeScreenNavigationRequest(override val eid: EID) : Entity {
  companion object : EntityType<WelcomeScreenNavigationRequest>(WelcomeScreenNavigationRequest::class, ::WelcomeScreenNavigationRequest) {
    /**
     * The UNIQUE flag allows at most one request per window, which is what lets the lookup below
     * return a single entity.
     */
    val window = requiredRef<WindowEntity>("window", RefFlags.CASCADE_DELETE_BY, RefFlags.UNIQUE)
    val key = requiredTransient<WelcomeScreenItemKey>("key")
    val params = requiredTransient<Map<String, String>>("params")
  }

  val key: WelcomeScreenItemKey by WelcomeScreenNavigationRequest.key
  val params: Map<String, String> by WelcomeScreenNavigationRequest.params
}

val WindowEntity.welcomeScreenNavigationRequest: WelcomeScreenNavigationRequest?
  get() = entity(WelcomeScreenNavigationRequest.window, this)

/**
 * params defaults to empty, which is what the SelectSideBarItem action relies on.
 */
fun requestWelcomeScreenNavigation(window: WindowEntity, key: WelcomeScreenItemKey, params: Map<String, String> = emptyMap()) {
  change {
    // The old request is deleted before the new one is made, in the same change, so the window
    // never holds two requests.
    window.welcomeScreenNavigationRequest?.let { delete(it) }
    WelcomeScreenNavigationRequest.new {
      it[WelcomeScreenNavigationRequest.window] = window
      it[WelcomeScreenNavigationRequest.key] = key
      it[WelcomeScreenNavigationRequest.params] = params
    }
  }
}
