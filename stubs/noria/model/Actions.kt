// Stand-in for the host: actions, triggers, data keys and action contexts. A node's ActionContext is what lies on
// its path to the root; performAction runs the nearest action that matches and whose required keys are present.
package noria.model

import noria.ClosureContext
import noria.ClosureScope

data class ActionId(val id: String)

/** A key event or command an action can be bound to; [byName] finds one for the console. */
class Trigger(val name: String) {
  init {
    synchronized(known) { known[name.lowercase()] = this }
  }

  override fun toString() = name

  companion object {
    private val known = HashMap<String, Trigger>()
    fun byName(name: String): Trigger? {
      CommonTrigger.Open
      return synchronized(known) { known[name.lowercase()] }
    }
  }
}

object CommonTrigger {
  val Open = Trigger("Open")
  val Back = Trigger("Back")
  val Cancel = Trigger("Cancel")
  val Confirm = Trigger("Confirm")
  val ConfirmDialog = Trigger("ConfirmDialog")
  val Connect = Trigger("Connect")
  val ConnectToRemoteWorkspaceWithLocalShipDescriptor = Trigger("ConnectToRemoteWorkspaceWithLocalShipDescriptor")
  val Exit = Trigger("Exit")
  val FocusNext = Trigger("FocusNext")
  val FocusPrev = Trigger("FocusPrev")
  val NewFile = Trigger("NewFile")
}

enum class Propagate { STOP, CONTINUE }

open class DataKey<T>(val name: String) {
  override fun toString() = name
}

/** A key that focus data provides; R is the type it is provided as. */
open class FocusDataKey<T, R>(name: String) : DataKey<T>(name)

class UniqueDataKey<T>(name: String) : FocusDataKey<T, T>(name)

/** A key whose values are derived from the focus data map rather than provided. */
abstract class DerivedDataKey<T> : DataKey<T>("derived") {
  abstract fun getAllWeighted(map: Map<FocusDataKey<*, *>, fleet.util.bifurcan.List<ActionContext.Data<Any?>>>): List<ActionContext.Data<T>>
}

object CommonDataKeys {
  val editorModel = UniqueDataKey<Any>("editorModel")
  val actionOwnerData = UniqueDataKey<ActionOwnerData>("actionOwnerData")
  val traversableFocusTargets = UniqueDataKey<List<String>>("traversableFocusTargets")
}

sealed interface ActionOwnerData {
  data class ActionOwnerName(val id: String, val shouldProvideInheritedData: Boolean = false) : ActionOwnerData
}

data class ActionPresentation(val name: String)

class ActionContext(val data: Map<DataKey<*>, Any?>, val actions: List<Action>) {
  class Data<T>(val value: T, val weight: Int, val depth: Int)

  fun <T> put(key: DataKey<T>, value: T): ActionContext = ActionContext(data + (key to value), actions)
  fun remove(key: DataKey<*>): ActionContext = ActionContext(data - key, actions)

  fun has(key: DataKey<*>): Boolean = when (key) {
    is DerivedDataKey<*> -> key.getAllWeighted(focusMap()).isNotEmpty()
    else -> data.containsKey(key)
  }

  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: DataKey<T>): T = when (key) {
    is DerivedDataKey<T> -> key.getAllWeighted(focusMap()).first().value
    else -> data[key] as T
  }

  private fun focusMap(): Map<FocusDataKey<*, *>, fleet.util.bifurcan.List<Data<Any?>>> =
    data.filterKeys { it is FocusDataKey<*, *> }.map { (k, v) -> k as FocusDataKey<*, *> to fleet.util.bifurcan.List.of(Data(v, 0, 0)) }.toMap()
}

/** The handle of a required key; its value is read when the callback runs. */
class Required<T>(private val context: ActionContext, private val key: DataKey<T>) {
  val value: T get() = context[key]
}

class Presenter<T> internal constructor(internal val callback: (ClosureContext.() -> T)?)

/** What an action's builder block may say; run against the context the action is performed in. */
class ActionBuilder<T>(val context: ActionContext) {
  internal var available = true
  internal val triggers = mutableSetOf<Trigger>()
  internal val tags = mutableSetOf<Any>()
  internal var presenter: Presenter<T>? = null

  fun <V> required(key: DataKey<V>): Required<V> {
    if (!context.has(key)) available = false
    return Required(context, key)
  }

  fun shortcut(trigger: Trigger) {
    triggers.add(trigger)
  }

  fun tags(vararg tags: Any) {
    this.tags.addAll(tags)
  }

  fun callback(body: ClosureContext.() -> T): Presenter<T> = Presenter(body).also { presenter = it }

  fun dynamic(body: ActionBuilder<T>.() -> Unit): Presenter<T> {
    body()
    return presenter ?: Presenter<T>(null).also { presenter = it }
  }
}

/** An action: an id, what it requires, its presentation and triggers, and what it does. */
class Action private constructor(
  val id: ActionId,
  val requirements: Set<DataKey<*>>,
  val presentation: ActionPresentation,
  private val staticTriggers: Set<Trigger>,
  private val builder: (ActionBuilder<Unit>.() -> Presenter<Unit>)?,
  private val onTrigger: ((ActionContext) -> Any?)?,
  private val isReadyToTrigger: ((ActionContext, ActionPresentation) -> ActionPresentation?)?,
) {
  constructor(
    id: ActionId,
    requirements: Set<DataKey<*>>,
    presentation: ActionPresentation,
    triggers: Set<Trigger> = emptySet(),
    onTrigger: (ActionContext) -> Propagate,
  ) : this(id, requirements, presentation, triggers, null, onTrigger, null)

  constructor(
    id: ActionId,
    presentation: ActionPresentation,
    onTrigger: (ActionContext) -> Unit,
    keys: Set<Trigger> = emptySet(),
    isReadyToTrigger: (ActionContext, ActionPresentation) -> ActionPresentation? = { _, p -> p },
    requirements: Set<DataKey<*>> = emptySet(),
  ) : this(id, requirements, presentation, keys, null, onTrigger, isReadyToTrigger)

  internal constructor(id: ActionId, name: String, builder: ActionBuilder<Unit>.() -> Presenter<Unit>) :
    this(id, emptySet(), ActionPresentation(name), emptySet(), builder, null, null)

  val name: String get() = presentation.name

  /** The triggers this action is bound to in [context]. */
  fun triggers(context: ActionContext): Set<Trigger> =
    staticTriggers + (builder?.let { b -> ActionBuilder<Unit>(context).also { it.b() }.triggers } ?: emptySet())

  /** Whether the action can run in [context]: its required keys are present and it has something to run. */
  fun isAvailable(context: ActionContext): Boolean {
    if (!requirements.all { context.has(it) }) return false
    if (builder != null) {
      val built = ActionBuilder<Unit>(context).also { it.builder() }
      return built.available && built.presenter?.callback != null
    }
    return isReadyToTrigger?.invoke(context, presentation) != null || isReadyToTrigger == null
  }

  /** Runs the action; CONTINUE means the search goes on to the next matching action. */
  fun perform(context: ActionContext): Propagate {
    if (builder != null) {
      val built = ActionBuilder<Unit>(context).also { it.builder() }
      built.presenter?.callback?.invoke(ClosureScope)
      return Propagate.STOP
    }
    return onTrigger!!.invoke(context) as? Propagate ?: Propagate.STOP
  }
}

fun buildAction(actionId: ActionId, name: String, builder: ActionBuilder<Unit>.() -> Presenter<Unit>): Action = Action(actionId, name, builder)

/** What a speed-search handler may return. */
interface PerformScope

/** Runs the nearest action with this id whose required keys are present; true when one ran. */
fun performAction(context: ActionContext, id: ActionId): Boolean = perform(context) { it.id == id }

/** Runs the nearest available action bound to [trigger]; an action that answers CONTINUE lets the next one run. */
fun performAction(context: ActionContext, trigger: Trigger): Boolean = perform(context) { trigger in it.triggers(context) }

/** Runs [action] itself when it is available in [context]; true when it ran. */
fun performAction(context: ActionContext, action: Action): Boolean = action.isAvailable(context).also { if (it) action.perform(context) }

@JvmName("performActionOn")
fun ActionContext.performAction(id: ActionId): Boolean = performAction(this, id)
@JvmName("performTriggerOn")
fun ActionContext.performAction(trigger: Trigger): Boolean = performAction(this, trigger)
@JvmName("performActionObjectOn")
fun ActionContext.performAction(action: Action): Boolean = performAction(this, action)

private fun perform(context: ActionContext, matches: (Action) -> Boolean): Boolean {
  for (action in context.actions) {
    if (matches(action) && action.isAvailable(context)) {
      if (action.perform(context) == Propagate.STOP) return true
    }
  }
  return false
}
