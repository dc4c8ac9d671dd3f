// Stand-in for the host: the window whose UI renders; the host provides it.
package fleet.frontend.ui.layout.window

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import fleet.frontend.layout.WindowEntity

val LocalWindowEntity: ProvidableCompositionLocal<WindowEntity> = staticCompositionLocalOf { error("No window provided") }
@get:JvmName("localWindowEntity")
val localWindowEntity: ProvidableCompositionLocal<WindowEntity> get() = LocalWindowEntity
