/*
 * Reports the recruit banner as visible only while a local flag and the given availability state
 * are both true; the flag starts from FeatureFlags.recruitBannerVisible and only setHidden changes
 * it, to false.
 */
package fleet.supervisor.impl.welcomescreen.banner

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import fleet.frontend.FeatureFlags

class RecruitBannerState(private val isAvailable: State<Boolean>) {
  private var visible by mutableStateOf  (FeatureFlags.recruitBannerVisible) // the feature flag is read once, not observed as state

  fun isVisible(): Boolean = visible && isAvailable.value

  fun setHidden() {
    visible = false
  }
}
