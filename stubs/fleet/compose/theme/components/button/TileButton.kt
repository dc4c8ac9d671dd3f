// Stand-in for the host: the tile button, a clickable "Button" node around its content.
package fleet.compose.theme.components.button

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import fleet.compose.theme.LocalContentColor
import fleet.compose.theme.components.Thickness
import noria.NoriaContext
import noria.openNode

/** A tile's colours; its content reads [content] as LocalContentColor. */
data class TileButtonColors(val background: Color, val content: Color)

fun NoriaContext.TileButton(
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  colors: TileButtonColors? = null,
  thickness: Thickness = Thickness.Regular,
  content: RowScope.() -> Unit,
) {
  openNode("Button", modifier) { node ->
    node.enabled = enabled
    node.onClick = onClick
    val provided = colors?.let { arrayOf(LocalContentColor provides it.content) } ?: emptyArray()
    CompositionLocalProvider(*provided) { (this as RowScope).content() }
  }
}
