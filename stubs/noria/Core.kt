// Stand-in for the host: the headless UI runtime. A render runs the root content and builds a tree of
// Nodes; positional memory keeps slots across renders; any state write marks the runtime dirty and the
// render loop renders again from the root.
package noria

import kotlinx.coroutines.CoroutineScope
import noria.model.Action
import noria.model.ActionContext
import noria.model.DataKey
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/** A context the callbacks run in: reads and writes state outside a render. */
interface ClosureContext {
  fun <T> read(cell: StateCell<T>): T = cell.peek()
}

/** The UI context. The layout scopes (BoxScope, RowScope, ...) extend it; one object implements them all. */
interface NoriaContext : ClosureContext {
  fun <T> getCurrent(local: androidx.compose.runtime.CompositionLocal<T>): T = local.current

  /** A cell whose reads and writes go through the given functions (no storage of its own). A member, so that
   *  `state({ get }) { set }` resolves here before the keyed `state(key) { init }` extension. */
  fun <T> state(initialState: ClosureContext.() -> T, setState: ClosureContext.((T) -> T) -> Unit): StateCell<T> =
    object : StateCell<T> {
      override fun peek(): T = ClosureScope.initialState()
      override fun update(f: (T) -> T) = ClosureScope.setState(f)
    }
}

/** One node of the rendered tree. */
class Node(val kind: String, val path: String) {
  var text: String? = null
  var enabled: Boolean = true
  var selected: Boolean = false
  var checked: Boolean? = null
  var focused: Boolean = false
  /** Shown in the error style. */
  var error: Boolean = false
  /** How many icons a window was given. */
  var icons: Int = 0
  /** What drawing modifiers would paint (fills and outlines); the console shows them on markers. */
  val marks: MutableList<String> = mutableListOf()
  var onClick: (() -> Unit)? = null
  /** Text typed by the console goes here (text inputs). */
  var onType: ((String) -> Unit)? = null
  /** Selects and confirms this item (list items). */
  var onOpen: (() -> Unit)? = null
  val actions: MutableList<Action> = mutableListOf()
  val data: MutableMap<DataKey<*>, Any?> = linkedMapOf()
  val children: MutableList<Node> = mutableListOf()
  var parent: Node? = null

  fun pathToRoot(): Sequence<Node> = generateSequence(this) { it.parent }

  /** What lies on this node's path to the root: data (nearest wins) and actions (nearest first). */
  fun actionContext(): ActionContext {
    val data = linkedMapOf<DataKey<*>, Any?>()
    val actions = mutableListOf<Action>()
    for (node in pathToRoot()) {
      node.data.forEach { (k, v) -> if (k !in data) data[k] = v }
      actions.addAll(node.actions)
    }
    return ActionContext(data, actions)
  }

  fun walk(): Sequence<Node> = sequence {
    yield(this@Node)
    children.forEach { yieldAll(it.walk()) }
  }

  fun flags(): String = buildList {
    if (!enabled) add("disabled")
    if (selected) add("selected")
    checked?.let { add(if (it) "checked" else "unchecked") }
    if (focused) add("focused")
    if (error) add("error")
    if (kind == "Window") add("icons $icons")
  }.joinToString(",")
}

/** Applies itself to the node it is attached to; layout-only modifiers attach nothing. */
fun interface NodeModifier : androidx.compose.ui.Modifier.Element {
  fun applyTo(node: Node, context: NoriaContext)
}

private class Slot(var value: Any?, var keys: List<Any?>) {
  var onDrop: (() -> Unit)? = null
}

private class Frame(val path: String) {
  val counters = HashMap<String, Int>()
}

/** One render runtime: a root content, its tree, its slots. */
class RenderRuntime(val scope: CoroutineScope, val root: NoriaContext.() -> Unit) {
  val ui: NoriaContext = UiContext()
  private val slots = HashMap<String, Slot>()
  private var visited = HashSet<String>()
  private val frames = ArrayList<Frame>()
  private val nodes = ArrayList<Node>()
  private val dirty = AtomicBoolean(true)
  internal var locals: Map<Any, Any?> = emptyMap()
  var tree: Node = Node("root", "")
    private set
  var focusedPath: String? = null
  val listeners = CopyOnWriteArrayList<() -> Unit>()

  val isDirty: Boolean get() = dirty.get()

  fun markDirty() {
    dirty.set(true)
    listeners.forEach { it() }
  }

  /** Renders the whole tree again from the root. Runs on the render thread. */
  @Volatile
  var rendering: Boolean = false
    private set

  fun render(): Node {
    rendering = true
    dirty.set(false)
    val previous = current.get()
    current.set(this)
    visited = HashSet()
    frames.clear()
    frames.add(Frame(""))
    val top = Node("root", "")
    nodes.clear()
    nodes.add(top)
    locals = emptyMap()
    try {
      // Changes wait until the render is done, so one render reads one state of the database.
      synchronized(com.jetbrains.rhizomedb.DB) { ui.root() }
    } finally {
      current.set(previous)
      rendering = false
    }
    tree = top
    (slots.keys - visited).forEach { key -> slots.remove(key)?.onDrop?.invoke() }
    val focused = tree.walk().firstOrNull { it.path == focusedPath }
    focused?.focused = true
    return tree
  }

  fun dispose() {
    val dropped = slots.values.toList()
    slots.clear()
    dropped.forEach { it.onDrop?.invoke() }
    synchronized(all) { all.remove(this) }
  }

  init {
    synchronized(all) { all.add(this) }
  }

  internal val currentNode: Node get() = nodes.last()

  /** The key of the next positional slot for a calling lambda of this class in the current group. */
  internal fun nextKey(tag: String): String {
    val frame = frames.last()
    val n = frame.counters.merge(tag, 1, Int::plus)!!
    return "${frame.path}/$tag#$n"
  }

  internal fun <T> group(key: String, body: () -> T): T {
    frames.add(Frame(key))
    try {
      return body()
    } finally {
      frames.removeAt(frames.size - 1)
    }
  }

  fun pushGroup(tag: String) {
    frames.add(Frame(nextKey(tag)))
  }

  fun popGroup() {
    frames.removeAt(frames.size - 1)
  }

  @Suppress("UNCHECKED_CAST")
  internal fun <T> slot(key: String, keys: List<Any?>, init: () -> T, onDrop: ((T) -> Unit)? = null): T {
    visited.add(key)
    val existing = slots[key]
    if (existing != null && existing.keys == keys) return existing.value as T
    existing?.onDrop?.invoke()
    val value = init()
    slots[key] = Slot(value, keys).also { slot -> if (onDrop != null) slot.onDrop = { onDrop(value) } }
    return value
  }

  internal fun <T> openNode(kind: String, modifier: androidx.compose.ui.Modifier, content: (Node) -> T): T {
    val node = Node(kind, nextKey(kind))
    node.parent = currentNode
    currentNode.children.add(node)
    nodes.add(node)
    try {
      modifier.elements().forEach { applyElement(it, node) }
      return group(node.path) { content(node) }
    } finally {
      nodes.removeAt(nodes.size - 1)
    }
  }

  private fun applyElement(element: androidx.compose.ui.Modifier.Element, node: Node) {
    when (element) {
      is NodeModifier -> element.applyTo(node, ui)
      is androidx.compose.ui.ComposedModifier -> element.factory(androidx.compose.ui.Modifier, ui).elements().forEach { applyElement(it, node) }
      else -> {}
    }
  }

  internal fun <T> withLocals(provided: Map<Any, Any?>, body: () -> T): T {
    val saved = locals
    locals = saved + provided
    try {
      return body()
    } finally {
      locals = saved
    }
  }

  companion object {
    private val all = mutableListOf<RenderRuntime>()
    internal val current = ThreadLocal<RenderRuntime?>()

    /** The runtime rendering on this thread; state and effects need one. */
    fun current(): RenderRuntime = current.get() ?: error("Not rendering")
    fun currentOrNull(): RenderRuntime? = current.get()

    fun markAllDirty() {
      synchronized(all) { all.toList() }.forEach { it.markDirty() }
    }
  }
}

/** The one object behind NoriaContext and every layout scope. */
class UiContext internal constructor() : NoriaContext,
  androidx.compose.foundation.layout.BoxScope,
  androidx.compose.foundation.layout.RowScope,
  androidx.compose.foundation.layout.ColumnScope,
  fleet.compose.theme.components.segmented.SingleChoiceSegmentedButtonRowScope

/** Opens a node of [kind] in the current render, applies [modifier] to it, and runs [content] inside it. */
fun <T> NoriaContext.openNode(kind: String, modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier, content: NoriaContext.(Node) -> T): T =
  RenderRuntime.current().let { runtime -> runtime.openNode(kind, modifier) { node -> this.content(node) } }

/** Opens a positional group keyed by [tag] (e.g. the calling lambda's class) within the current one. */
fun <T> groupOf(tag: String, body: () -> T): T {
  val runtime = RenderRuntime.current()
  return runtime.group(runtime.nextKey(tag), body)
}

internal fun tagOf(lambda: Any): String = lambda.javaClass.name

/** Positional memory: a slot kept across renders, keyed by the group path, the calling lambda's class and its count. */
fun <T> rememberSlot(tag: String, keys: List<Any?>, init: () -> T, onDrop: ((T) -> Unit)? = null): T {
  val runtime = RenderRuntime.current()
  return runtime.slot(runtime.nextKey(tag), keys, init, onDrop)
}

fun <T> remember(calculation: () -> T): T = rememberSlot(tagOf(calculation), emptyList(), calculation)
fun <T> remember(vararg keys: Any?, calculation: () -> T): T = rememberSlot(tagOf(calculation), keys.toList(), calculation)

/** A derived value; the tree is rendered again from the root on every change, so it is computed each render. */
fun <T> NoriaContext.memo(vararg keys: Any?, body: () -> T): T = body()

fun <T> NoriaContext.scope(key: Any?, body: NoriaContext.() -> T): T = groupOf("scope[$key]") { body() }

/** Runs [effect] once when first rendered and again when [key] changes. */
fun NoriaContext.sideEffect(key: Any?, effect: ClosureContext.() -> Unit) {
  rememberSlot(tagOf(effect), listOf(key), { effect(ClosureScope) })
}

object ClosureScope : ClosureContext

/** A state cell: read and updated through functions of the old value. */
interface StateCell<T> {
  fun peek(): T
  fun update(f: (T) -> T)
}

class MutableStateCell<T>(private var value: T) : StateCell<T> {
  override fun peek(): T = value
  override fun update(f: (T) -> T) {
    val new = f(value)
    if (new != value) {
      value = new
      RenderRuntime.markAllDirty()
    }
  }
}

fun <T> StateCell<T>.readNonReactive(): T = peek()
infix fun <T> StateCell<T>.set(value: T) = update { value }

fun <T> NoriaContext.state(init: () -> T): StateCell<T> = rememberSlot(tagOf(init), emptyList(), { MutableStateCell(init()) })
fun <T> NoriaContext.state(key: Any?, init: () -> T): StateCell<T> = rememberSlot(tagOf(init), listOf(key), { MutableStateCell(init()) })

fun <T> NoriaContext.lens(cell: StateCell<T>, getter: ClosureContext.(T) -> T, setter: (T, T) -> T): StateCell<T> =
  object : StateCell<T> {
    override fun peek(): T = ClosureScope.getter(cell.peek())
    override fun update(f: (T) -> T) {
      val new = f(peek())
      cell.update { previous -> setter(previous, new) }
    }
  }
