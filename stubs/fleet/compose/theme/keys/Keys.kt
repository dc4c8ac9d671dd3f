// Stand-in for the host: the theme keys the sources read, each with its default value, and the text styles.
package fleet.compose.theme.keys

import androidx.compose.ui.graphics.Color
import noria.model.ThemeKey

enum class ThemeKind { Dark }

object ThemeKeys {
  internal val defaults = HashMap<ThemeKey<*>, Any?>()

  private fun <T> key(name: String, value: T): ThemeKey<T> = ThemeKey<T>(name).also { defaults[it] = value }
  private fun color(name: String, argb: Long): ThemeKey<Color> = key(name, Color(argb))

  val themeKind = key("theme.kind", ThemeKind.Dark)
  val backgroundPrimary = color("background.primary", 0xFF191A1C)
  val borderDefault = color("border.default", 0xFF2B2D30)
  val borderFloat = color("border.float", 0xFF393B40)
  val textPrimary = color("text.primary", 0xFFDFE1E5)
  val textSecondary = color("text.secondary", 0xFF8C8F94)
  val textDisabled = color("text.disabled", 0xFF5A5D63)
  val textDangerous = color("text.dangerous", 0xFFF75464)
  val tooltipBackground = color("tooltip.background", 0xFF2B2D30)
  val tooltipBorder = color("tooltip.border", 0xFF43454A)
  val bannerBackgroundPrimary = color("banner.background.primary", 0xFF25324D)
  val bannerBorderPrimary = color("banner.border.primary", 0xFF35538F)
  val bannerBackgroundInfo = color("banner.background.info", 0xFF25324D)
  val bannerBorderInfo = color("banner.border.info", 0xFF35538F)
  val bannerBackgroundDangerous = color("banner.background.dangerous", 0xFF402929)
  val bannerBorderDangerous = color("banner.border.dangerous", 0xFF5E3838)
  val bannerSecondaryBackgroundError = color("banner.secondaryBackground.error", 0xFF2E2121)
  val remoteHostStatusLabelBackgroundConnected = color("remoteHostStatusLabel.background.connected", 0xFF5FB865)
  val remoteHostStatusLabelBackgroundDisconnected = color("remoteHostStatusLabel.background.disconnected", 0xFF8C8F94)
  val remoteHostStatusLabelBackgroundFailed = color("remoteHostStatusLabel.background.failed", 0xFFF75464)
  val remoteLabelBackgroundWSL = color("remoteLabel.background.wsl", 0xFF253627)
  val remotLabelBackgroundSSH = color("remoteLabel.background.ssh", 0xFF25324D)
  val remoteLabelBackgroundSpace = color("remoteLabel.background.space", 0xFF3B2C4D)
  val remoteLabelBackgroundDocker = color("remoteLabel.background.docker", 0xFF1E3A4D)
  val remoteLabelTextWSL = color("remoteLabel.text.wsl", 0xFF5FB865)
  val remoteLabelTextSSH = color("remoteLabel.text.ssh", 0xFF548AF7)
  val remoteLabelTextSpace = color("remoteLabel.text.space", 0xFFA571E6)
  val remoteLabelTextDocker = color("remoteLabel.text.docker", 0xFF3FA9F5)
}

/** A named text style; nothing is drawn, so the name is all it carries. */
data class TextStyleKey(val name: String)

object TextStyleKeys {
  val default = TextStyleKey("default")
  val defaultBold = TextStyleKey("defaultBold")
  val defaultMultiline = TextStyleKey("defaultMultiline")
  val small = TextStyleKey("small")
  val header1 = TextStyleKey("header1")
  val header2Bold = TextStyleKey("header2Bold")
  val header3Bold = TextStyleKey("header3Bold")
}
