// Stand-in for the host: text, buttons, icons and spinners as nodes of the render tree (nothing is drawn).
package fleet.compose.theme.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.LocalContentColor
import fleet.compose.theme.keys.TextStyleKey
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import noria.NoriaContext
import noria.model.ThemeKey
import noria.openNode
import noria.ui.core.Initiator
import noria.ui.events.HandlerScope

/** Text shown in the tree; [value] is the same as [text]. */
fun NoriaContext.UiText(
  text: String? = null,
  color: Color = LocalContentColor.current,
  modifier: Modifier = Modifier,
  style: TextStyleKey = TextStyleKeys.default,
  textStyle: TextStyleKey = style,
  paragraphStyle: NoriaParagraphStyle? = null,
  value: String? = null,
) {
  openNode("Text", modifier) { node -> node.text = text ?: value }
}

fun NoriaContext.UiText_1ODQ_eA(text: String) = UiText(text)

fun NoriaContext.UiText_Uas3SEs(text: CharSequence, color: Color = LocalContentColor.current, modifier: Modifier = Modifier, style: NoriaParagraphStyle? = null) =
  UiText(text.toString(), color, modifier, paragraphStyle = style)

/** The name an icon shows under: its key's name without the "icons." prefix. */
val ThemeKey<String>.iconName: String get() = name.substringAfter("icons.")

fun NoriaContext.Icon(
  icon: ThemeKey<String>,
  size: Dp = defaultIconSize,
  modifier: Modifier = Modifier,
  colors: Map<String, Color> = emptyMap(),
  colorModifier: Map<String, Color> = colors,
) {
  openNode("Icon", modifier) { node -> node.text = icon.iconName }
}

fun NoriaContext.Spinner(modifier: Modifier = Modifier) {
  openNode("Spinner", modifier) {}
}

fun NoriaContext.VerticalDivider(modifier: Modifier = Modifier) {}
fun NoriaContext.horizontalSeparator(modifier: Modifier = Modifier) {}

val defaultIconSize: Dp = 16.dp
fun NoriaContext.getDefaultIconSize(): Dp = defaultIconSize

/** Line widths: [regular] and [thin] as sizes, [Regular] as a choice a tile button takes. */
enum class Thickness {
  Regular;

  companion object {
    val thin: Dp = 0.5.dp
    val regular: Dp = 1.dp
  }
}

data class ButtonDecorations(val height: Dp, val colors: Map<String, Color> = emptyMap())
data class ButtonStyle(val decorations: ButtonDecorations)

fun buttonStyle(): ButtonStyle = ButtonStyle(ButtonDecorations(28.dp))
fun ghostButtonStyle(): ButtonStyle = ButtonStyle(ButtonDecorations(24.dp))
fun tinyGhostButtonStyle(): ButtonStyle = ButtonStyle(ButtonDecorations(16.dp))
fun largePrimaryButtonStyle(): ButtonStyle = ButtonStyle(ButtonDecorations(36.dp))

/** A clickable "Button" node; a click runs [onClick] with the node's own action context. */
internal fun NoriaContext.buttonNode(text: String, modifier: Modifier, enabled: Boolean, onClick: HandlerScope.() -> Unit, content: NoriaContext.() -> Unit = {}) {
  openNode("Button", modifier) { node ->
    node.text = text
    node.enabled = enabled
    val collector = ActionContextCollector(node)
    node.onClick = { HandlerScope(collector, Initiator.MouseEvent).onClick() }
    content()
  }
}

/** [text] or [title] names the button, [action] or [onClick] runs on click. */
fun NoriaContext.Button(
  modifier: Modifier = Modifier,
  text: String? = null,
  title: String? = null,
  icon: ThemeKey<String>? = null,
  enabled: Boolean = true,
  buttonStyle: ButtonStyle? = null,
  onClick: HandlerScope.() -> Unit = {},
  action: HandlerScope.() -> Unit = onClick,
) = buttonNode(text ?: title ?: icon?.iconName.orEmpty(), modifier, enabled, action)

fun NoriaContext.PrimaryButton(modifier: Modifier = Modifier, text: String, enabled: Boolean = true, isActive: Boolean = true, onClick: HandlerScope.() -> Unit) =
  buttonNode(text, modifier, enabled && isActive, onClick)

fun NoriaContext.DangerousButton(modifier: Modifier = Modifier, text: String, enabled: Boolean = true, action: HandlerScope.() -> Unit) =
  buttonNode(text, modifier, enabled, action)

fun NoriaContext.GhostButton(icon: ThemeKey<String>, modifier: Modifier = Modifier, style: ButtonStyle = ghostButtonStyle(), enabled: Boolean = true, onClick: HandlerScope.() -> Unit) =
  buttonNode(icon.iconName, modifier, enabled, onClick)
