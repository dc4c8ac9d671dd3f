package fleet.supervisor.impl.welcomescreen

import fleet.common.log
import fleet.dock.connectors.WelcomeScreenItemKey

object WelcomeScreenReports {
  const val welcomeShownEvent: String = "welcome.screen.shown"
  const val navigationEvent: String = "welcome.screen.navigation"

  /** Logs the kind of item navigated to; a host is logged as "host", without its id. */
  fun logNavigation(key: WelcomeScreenItemKey) {
    log(navigationEvent, when (key) {
      is WelcomeScreenItemKey.Host -> "host"
      is WelcomeScreenItemKey.Custom -> key.id
      else -> key.toString()
    })
  }
}
