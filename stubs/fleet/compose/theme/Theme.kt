// Stand-in for the host: the theme (plain values per key), the composition locals the UI reads, and surfaces.
package fleet.compose.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import fleet.compose.theme.keys.ThemeKeys
import noria.NoriaContext
import noria.model.ThemeKey
import java.io.InputStream

/** A theme: its own values, and each key's default for the rest. */
class Theme(private val values: Map<ThemeKey<*>, Any?> = emptyMap()) {
  @Suppress("UNCHECKED_CAST")
  fun <T> getOrNull(key: ThemeKey<T>): T? = (if (key in values) values[key] else ThemeKeys.defaults[key]) as T?

  operator fun <T> get(key: ThemeKey<T>): T = getOrNull(key) ?: error("The theme has no value for ${key.name}")
}

/** Reads a resource by path; null when there is none. */
fun interface ResourceReader {
  fun read(path: String): InputStream?
}

val localTheme: ProvidableCompositionLocal<Theme> = staticCompositionLocalOf { Theme() }
val localResourceReader: ProvidableCompositionLocal<ResourceReader> = staticCompositionLocalOf { ResourceReader { null } }
val localPreferredRenderingApi: ProvidableCompositionLocal<String?> = staticCompositionLocalOf { null }
val localAnalytics: ProvidableCompositionLocal<Any?> = staticCompositionLocalOf { null }
val LocalContentColor: ProvidableCompositionLocal<Color> = staticCompositionLocalOf { localTheme.current[ThemeKeys.textPrimary] }

val NoriaContext.theme: Theme get() = localTheme.current
@JvmName("currentTheme")
fun NoriaContext.getTheme(): Theme = localTheme.current

/** The colour as the window system takes it: 32-bit ARGB. */
fun Color.toSkija(): Int = argb.toInt()

fun Modifier.surface(backgroundColor: Color, border: BorderStroke? = null, shape: Shape? = null): Modifier = this
fun Modifier.surface(color: Color, elevation: Dp, borderColor: Color, borderShape: Shape): Modifier = this
