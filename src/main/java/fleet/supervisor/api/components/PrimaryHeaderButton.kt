package fleet.supervisor.api.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.button.TileButtonColors
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.model.ThemeKey
import noria.ui.events.HandlerScope

object PrimaryHeaderToggleButtons {
  /**
   * A selected tile stands out with the primary banner background; an unselected one keeps the
   * window's background and secondary text.
   */
  fun NoriaContext.buttonColors(selected: Boolean): TileButtonColors = TileButtonColors(
    background = theme[if (selected) ThemeKeys.bannerBackgroundPrimary else ThemeKeys.backgroundPrimary],
    content = theme[if (selected) ThemeKeys.textPrimary else ThemeKeys.textSecondary],
  )
}

/**
 * A header tile that runs [onClick]: a toggle button that is never selected.
 */
@Composable
fun NoriaContext.PrimaryHeaderButton(
  icon: ThemeKey<String>?,
  text: String,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  onClick: HandlerScope.() -> Unit,
) = PrimaryHeaderToggleButton(icon, text, false, modifier, enabled) { it.onClick() }

@Composable
fun NoriaContext.PrimaryAiHeaderButton(
  icon: ThemeKey<String>?,
  text: String,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  onClick: HandlerScope.() -> Unit,
) = PrimaryHeaderButton(icon, text, modifier, enabled, onClick)
