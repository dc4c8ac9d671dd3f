// Stand-in for the host: scroll areas, drop-down lists, icon popup buttons, drag-and-drop state and mouse blockers,
// as nodes of the render tree (nothing is drawn or scrolled).
package noria.ui.components

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.iconName
import noria.NodeModifier
import noria.NoriaContext
import noria.StateCell
import noria.model.ThemeKey
import noria.openNode
import noria.state
import noria.ui.core.ScrollDirection
import noria.ui.components.list.itemOpts

enum class ScrollBarVisibility { ALWAYS_VISIBLE }

fun NoriaContext.scroll(modifier: Modifier = Modifier, direction: ScrollDirection = ScrollDirection.VERTICAL, content: NoriaContext.() -> Unit) {
  openNode("Scroll", modifier) { content() }
}

fun NoriaContext.scroll_eKw1uXw(scrollDirection: ScrollDirection, verticalScrollbarVisibility: ScrollBarVisibility, content: NoriaContext.() -> Unit) =
  scroll(direction = scrollDirection, content = content)

class DropDownColors(val foreground: Color)

/** A "DropDown" node: the selected item as [selectedItemRenderer] shows it, then every item; clicking an item selects it. */
fun <T> NoriaContext.dropDownList(
  items: List<T>,
  modifier: Modifier = Modifier,
  selected: T,
  onSelect: (T) -> Unit,
  itemKind: (T) -> String = { "item" },
  selectedItemRenderer: NoriaContext.(DropDownColors) -> Unit,
  itemRenderer: NoriaContext.(T, ItemOpts) -> Unit,
) {
  openNode("DropDown", modifier) {
    selectedItemRenderer(DropDownColors(Color.Unspecified))
    items.forEach { item ->
      openNode("DropDownItem") { node ->
        node.selected = item == selected
        if (itemKind(item) != "separator") node.onClick = { onSelect(item) }
        itemRenderer(item, itemOpts(isCursor = false, isSelected = node.selected, isFocused = false))
      }
    }
  }
}

/** Menus in a popup close it through this cell. */
val localPopupState: ProvidableCompositionLocal<StateCell<Boolean>?> = staticCompositionLocalOf { null }

/** A "Button" node named after the icon; a click toggles [visible] (or [isActive]), and while it is on the content shows in a "Popup" node beside it. */
fun NoriaContext.iconPopupButton(
  iconKey: ThemeKey<String>,
  modifier: Modifier = Modifier,
  visible: StateCell<Boolean>? = null,
  isActive: StateCell<Boolean>? = null,
  content: NoriaContext.() -> Unit,
) {
  val shown = visible ?: isActive ?: state { false }
  openNode("Button", modifier) { node ->
    node.text = iconKey.iconName
    node.onClick = { shown.update { !it } }
  }
  if (read(shown)) {
    openNode("Popup") { CompositionLocalProvider(localPopupState provides shown) { content() } }
  }
}

sealed interface DnDRoot {
  data object Idle : DnDRoot
}

val localDnD: ProvidableCompositionLocal<StateCell<DnDRoot>?> = staticCompositionLocalOf { null }

/** Clicks and opens no longer reach the nodes drawn before this one in the same parent. */
fun Modifier.mouseBlocker(): Modifier = then(NodeModifier { node, _ ->
  node.parent?.children?.filter { it !== node }?.flatMap { it.walk().toList() }?.forEach {
    it.onClick = null
    it.onOpen = null
  }
})
