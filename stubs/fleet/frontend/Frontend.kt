// Stand-in for the host: the frontend's plugin scope local, its feature flags and whether it runs for the supervisor.
package fleet.frontend

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import fleet.kernel.plugins.PluginScope

/** The scope of the plugin whose UI renders; the host provides it. */
val LocalPluginScope: ProvidableCompositionLocal<PluginScope> = staticCompositionLocalOf { error("No plugin scope provided") }
@get:JvmName("localPluginScope")
val localPluginScope: ProvidableCompositionLocal<PluginScope> get() = LocalPluginScope

/** Flags read from system properties of the same names (`-DrecruitBannerVisible=true`). */
object FeatureFlags {
  val customizeFleetBannerAlwaysVisible: Boolean get() = java.lang.Boolean.getBoolean("customizeFleetBannerAlwaysVisible")
  val recruitBannerVisible: Boolean get() = java.lang.Boolean.getBoolean("recruitBannerVisible")
}

/** Whether this frontend serves the supervisor ship: true unless the system property "supervisor" is false. */
fun isSupervisor(): Boolean = System.getProperty("supervisor", "true").toBoolean()
