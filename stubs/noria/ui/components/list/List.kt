// Stand-in for the host: lists. A "List" node holds one "ListItem" node per shown item with the item's cell inside;
// clicking an item selects it, opening it selects and confirms it (as Enter on the cursor item does).
package noria.ui.components.list

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.foundation.overrideContextActions
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.UiText
import noria.Node
import noria.NoriaContext
import noria.RenderRuntime
import noria.StateCell
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.ActionPresentation
import noria.model.CommonTrigger
import noria.model.DataKey
import noria.model.PerformScope
import noria.model.Propagate
import noria.model.Trigger
import noria.model.components.TextInputData
import noria.openNode
import noria.state
import noria.ui.core.Initiator
import noria.ui.events.HandlerScope

/** One row: [key] identifies it in the list state, [textToMatch] (or [textToFilterFor]) is what speed search matches. */
class ListItem<T>(
  val key: Any?,
  val item: T,
  val eid: Any? = null,
  val selectable: Boolean = true,
  textToMatch: String? = null,
  textToFilterFor: Any? = null,
  content: (NoriaContext.(ItemOpts) -> Unit)? = null,
  val renderer: NoriaContext.(ItemOpts) -> Unit = content ?: {},
) {
  val textToMatch: String? = textToMatch ?: textToFilterFor?.toString()
}

data class ListState(val cursorKey: Any?, val selection: Set<Any?>)

fun NoriaContext.defaultListState(): StateCell<ListState> = state { ListState(null, emptySet()) }

sealed interface SpeedSearchOptions {
  class Custom(
    val isActive: StateCell<Boolean>,
    val query: StateCell<TextInputData>,
    val filter: Boolean,
    val onQueryChanged: PerformScope.(String) -> Propagate,
  ) : SpeedSearchOptions
}

class ListViewOptions(
  val selectionFollowsFocus: Boolean = false,
  val fixedColumnWidths: Boolean = false,
  val pinnedItems: Boolean = false,
  val themeAndColors: Boolean = false,
  val speedSearch: SpeedSearchOptions? = null,
)

class ListModel<T>(
  val items: List<ListItem<T>>,
  val state: StateCell<ListState>,
  val options: ListViewOptions,
  private val onSelect: (HandlerScope.(List<T>) -> Unit)?,
  private val onConfirm: (HandlerScope.(List<T>) -> Unit)?,
) {
  fun select(scope: HandlerScope, item: ListItem<T>) {
    state.update { it.copy(item.key, selection = setOf(item.key)) }
    onSelect?.invoke(scope, listOf(item.item))
  }

  fun confirm(scope: HandlerScope, item: ListItem<T>) {
    select(scope, item)
    onConfirm?.invoke(scope, listOf(item.item))
  }
}

/**
 * The list's model. The state cell comes as [state] or [selection] (else the list keeps its own), the options as
 * [options], [view] or [viewOptions]; confirming runs [confirmCallback] (also the trailing lambda), [onSelect] or [onClick].
 */
fun <T> NoriaContext.listModel(
  items: List<ListItem<T>>,
  state: StateCell<ListState>? = null,
  selection: StateCell<ListState>? = null,
  options: ListViewOptions? = null,
  view: ListViewOptions? = null,
  viewOptions: ListViewOptions? = null,
  selectCallback: (HandlerScope.(List<T>) -> Unit)? = null,
  onSelect: (HandlerScope.(List<T>) -> Propagate)? = null,
  onClick: (HandlerScope.(T, Initiator) -> Unit)? = null,
  confirmCallback: (HandlerScope.(List<T>) -> Propagate)? = null,
): ListModel<T> {
  val confirm = confirmCallback ?: onSelect
  return ListModel(
    items,
    state ?: selection ?: defaultListState(),
    options ?: view ?: viewOptions ?: ListViewOptions(),
    selectCallback,
    { chosen ->
      confirm?.invoke(this, chosen)
      onClick?.let { click -> chosen.forEach { click(it, initiator) } }
    },
  )
}

internal fun itemOpts(isCursor: Boolean, isSelected: Boolean, isFocused: Boolean): ItemOpts = object : ItemOpts {
  override val isCursor = isCursor
  override val isSelected = isSelected
  override val isFocused = isFocused
  override val isHovered = false
}

private fun scope(node: Node, initiator: Initiator) = HandlerScope(ActionContextCollector(node), initiator)

/** The items speed search leaves: all, unless it filters and a query is typed. */
private fun <T> NoriaContext.shownItems(model: ListModel<T>): List<ListItem<T>> {
  val search = model.options.speedSearch as? SpeedSearchOptions.Custom ?: return model.items
  val query = read(search.query).content
  if (!search.filter || !read(search.isActive) || query.isEmpty()) return model.items
  return model.items.filter { it.textToMatch?.contains(query, ignoreCase = true) == true }
}

private val speedSearchPerformScope = object : PerformScope {}

fun <T> NoriaContext.listView(
  model: ListModel<T>,
  modifier: Modifier = Modifier,
  headerContent: NoriaContext.() -> Unit = {},
  fillMaxWidth: Boolean = false,
  focusable: Boolean = false,
) {
  openNode("List", modifier) { list ->
    val state = read(model.state)
    val focused = RenderRuntime.current().focusedPath == list.path
    val items = shownItems(model)
    list.actions.add(Action(ActionId("list-confirm"), emptySet(), ActionPresentation("Open"), setOf(CommonTrigger.Confirm)) {
      items.firstOrNull { it.key == state.cursorKey && it.selectable }?.let { model.confirm(scope(list, Initiator.KeyEvent), it) }
      Propagate.STOP
    })
    (model.options.speedSearch as? SpeedSearchOptions.Custom)?.let { search ->
      list.onType = { typed -> search.onQueryChanged(speedSearchPerformScope, typed) }
    }
    headerContent()
    items.forEach { item ->
      openNode("ListItem") { node ->
        node.selected = item.key in state.selection
        if (item.selectable) {
          node.onClick = { model.select(scope(node, Initiator.MouseEvent), item) }
          node.onOpen = { model.confirm(scope(node, Initiator.MouseEvent), item) }
        }
        item.renderer(this, itemOpts(item.key == state.cursorKey, node.selected, focused && item.key == state.cursorKey))
      }
    }
  }
}

/** Speed-search triggers on this node, when [keys] are all present, go to [handler] first. */
fun Modifier.overrideSpeedSearchActions(keys: Set<DataKey<*>>, handler: (ActionContext, Trigger) -> Propagate): Modifier =
  overrideContextActions(Action(ActionId("speed-search-override"), keys, ActionPresentation("Speed Search"), setOf(CommonTrigger.Confirm)) {
    handler(it, CommonTrigger.Confirm)
  })

val defaultListCellHeight: Dp = 24.dp

fun NoriaContext.defaultListCell(text: String, opts: ItemOpts, colors: NoriaContext.(ItemOpts) -> ItemCellColors, modifier: Modifier = Modifier) =
  UiText(text, colors(opts).text, modifier)
