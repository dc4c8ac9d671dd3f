/*
 * Shows the banner only while a local flag, true at creation, and the given availability state are
 * both true; setHidden clears the flag for good.
 */
package fleet.supervisor.impl.welcomescreen.banner

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class CustomizeFleetBannerState(private val isAvailable: State<Boolean>) {
  private var visible by mutableStateOf(true)
  
  val isVisible: Boolean get() = visible && isAvailable.value
  
  fun setHidden() {
    visible = false
  }
}
