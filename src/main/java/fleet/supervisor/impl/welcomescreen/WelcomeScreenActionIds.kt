package fleet.supervisor.impl.welcomescreen

import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.frontend.actions.FleetDataKeys
import noria.model.Action
import noria.model.ActionId
import noria.model.UniqueDataKey
import noria.model.buildAction

enum class WelcomeScreenActionIds(value: String) {
  SelectSideBarItem("welcome-screen-select-side-bar-item"),
  CancelSearch("welcome-screen-cancel-search"),
  Connect("welcome-screen-connect");

  val id: ActionId = ActionId(value)
}

object WelcomeScreenInternalDataKeys {
  val sideBarKey: UniqueDataKey<WelcomeScreenItemKey> = UniqueDataKey("fleet.supervisor/welcome-screen-side-bar-key")
}

/**
 * Reported for every window: selecting a side bar item from outside the welcome screen sends the
 * window a navigation request, which its welcome screen follows.
 */
fun welcomeScreenActions(): List<Action> = listOf(
  buildAction(WelcomeScreenActionIds.SelectSideBarItem.id, "Select Active Side Bar Item") {
    val key = required(WelcomeScreenInternalDataKeys.sideBarKey)
    val window = required(FleetDataKeys.windowEntity)
    callback {
      requestWelcomeScreenNavigation(window.value, key.value)
    }
  }
)
