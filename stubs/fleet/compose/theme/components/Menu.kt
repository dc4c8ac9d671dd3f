// Stand-in for the host: menus and their items, list item options and cell colours.
package fleet.compose.theme.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.localTheme
import fleet.frontend.icons.IconKeys
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.ThemeKey
import noria.openNode
import noria.set
import noria.ui.components.localPopupState

/** One entry of a [Menu]: its label, whether it can run, its checkmark, and what it does in the menu's context. */
abstract class MenuItem {
  abstract val label: String
  open val enabled: Boolean get() = true
  open val checked: Boolean? get() = null
  open val closeOnAction: Boolean get() = true
  open fun perform(context: ActionContext) {}

  object Separator : MenuItem() {
    override val label: String get() = ""
  }

  /** Built with [label] and [onAction], or with [text] and [onClick] / [onActivate]. */
  class Action(
    override val label: String,
    override val enabled: Boolean = true,
    val icon: ThemeKey<String>? = null,
    val textColor: ThemeKey<Color>? = null,
    override val closeOnAction: Boolean = true,
    val onAction: (ActionContext) -> Unit,
  ) : MenuItem() {
    constructor(text: String, textColor: ThemeKey<Color>? = null, onClick: ((ActionContext) -> Unit)? = null, onActivate: ((ActionContext) -> Unit)? = null) :
      this(label = text, textColor = textColor, onAction = onClick ?: onActivate ?: {})

    override val checked: Boolean? get() = if (icon == IconKeys.checkmark) true else null
    override fun perform(context: ActionContext) = onAction(context)
  }
}

/** A "Menu" node with one "MenuItem" node per item (a "Separator" node for separators); in a popup, an item closes it. */
fun NoriaContext.Menu(items: List<MenuItem>, modifier: Modifier = Modifier) {
  val popup = localPopupState.current
  openNode("Menu", modifier) {
    for (item in items) {
      if (item === MenuItem.Separator) {
        openNode("Separator") {}
        continue
      }
      openNode("MenuItem") { node ->
        node.text = item.label
        node.enabled = item.enabled
        node.checked = item.checked
        node.onClick = {
          item.perform(node.actionContext())
          if (item.closeOnAction) popup?.set(false)
        }
      }
    }
  }
}

/** How a list item stands: under the cursor, selected, focused, hovered. */
interface ItemOpts {
  val isCursor: Boolean
  val isSelected: Boolean
  val isFocused: Boolean
  val isHovered: Boolean
}

data class ItemCellColors(val fill: Color, val text: Color, val secondaryText: Color)

fun itemCellColors(opts: ItemOpts): ItemCellColors {
  val theme = localTheme.current
  val fill = if (opts.isCursor || opts.isSelected || opts.isHovered) theme[ThemeKeys.borderDefault] else Color.Transparent
  return ItemCellColors(fill, theme[ThemeKeys.textPrimary], theme[ThemeKeys.textSecondary])
}

fun popupItemCellColors(opts: ItemOpts): ItemCellColors = itemCellColors(opts)
