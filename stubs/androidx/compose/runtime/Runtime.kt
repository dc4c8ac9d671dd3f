// Stand-in for the host: the compose runtime API as the headless UI runtime (stubs/noria/Core.kt) serves it.
package androidx.compose.runtime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.RenderRuntime
import noria.rememberSlot
import kotlin.reflect.KProperty

/**
 * A plain annotation with no effect here, unlike Compose, whose compiler plugin rewrites the
 * functions marked with it.
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.TYPE, AnnotationTarget.TYPE_PARAMETER, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.CLASS)
annotation class Composable

interface State<out T> {
  val value: T
}

interface MutableState<T> : State<T> {
  override var value: T
}

private class SnapshotState<T>(initial: T) : MutableState<T> {
  @Volatile
  override var value: T = initial
    set(new) {
      if (new != field) {
        field = new
        // Each change of value calls markAllDirty, unlike Compose, which invalidates only the
        // scopes that read this state.
        RenderRuntime.markAllDirty()
      }
    }
}

fun <T> mutableStateOf(value: T): MutableState<T> = SnapshotState(value)

operator fun <T> State<T>.getValue(thisObj: Any?, property: KProperty<*>): T = value
operator fun <T> MutableState<T>.setValue(thisObj: Any?, property: KProperty<*>, value: T) {
  this.value = value
}

fun <T> remember(calculation: () -> T): T = noria.remember(calculation)
fun <T> remember(vararg keys: Any?, calculation: () -> T): T = noria.remember(*keys, calculation = calculation)

abstract class CompositionLocal<T>(private val defaultFactory: () -> T) {
  @Suppress("UNCHECKED_CAST")
  val current: T
    get() {
      // Outside a render runtime this gives the default, whereas Compose lets current be read only
      // during composition.
      val locals = RenderRuntime.currentOrNull()?.locals ?: return defaultFactory()
      return if (locals.containsKey(this)) locals[this] as T else defaultFactory()
    }
}

class ProvidableCompositionLocal<T>(defaultFactory: () -> T) : CompositionLocal<T>(defaultFactory) {
  infix fun provides(value: T): ProvidedValue<T> = ProvidedValue(this, value)
}

class ProvidedValue<T>(val local: CompositionLocal<T>, val value: T)

fun <T> staticCompositionLocalOf(defaultFactory: () -> T): ProvidableCompositionLocal<T> = ProvidableCompositionLocal(defaultFactory)

fun CompositionLocalProvider(vararg values: ProvidedValue<*>, content: () -> Unit) {
  RenderRuntime.current().withLocals(values.associate { it.local to it.value }, content)
}

class DisposableEffectScope {
  inline fun onDispose(crossinline onDisposeEffect: () -> Unit): DisposableEffectResult = object : DisposableEffectResult {
    override fun dispose() = onDisposeEffect()
  }
}

interface DisposableEffectResult {
  fun dispose()
}

/** Runs [effect] when first rendered or when a key changes; its onDispose runs when the slot goes or the key changes. */
fun DisposableEffect(vararg keys: Any?, effect: DisposableEffectScope.() -> DisposableEffectResult) {
  rememberSlot(effect.javaClass.name, keys.toList(), { DisposableEffectScope().effect() }, { it.dispose() })
}

/** Launches [block] in the render loop's scope when first rendered or when a key changes; cancelled when the slot goes. */
fun LaunchedEffect(vararg keys: Any?, block: suspend CoroutineScope.() -> Unit) {
  val runtime = RenderRuntime.current()
  rememberSlot(block.javaClass.name, keys.toList(), { runtime.scope.launch(block = block) }, Job::cancel)
}

interface ProduceStateScope<T> : MutableState<T>, CoroutineScope

fun <T> produceState(initialValue: T, vararg keys: Any?, producer: suspend ProduceStateScope<T>.() -> Unit): State<T> {
  val state = rememberSlot("produceState:" + producer.javaClass.name, emptyList(), { mutableStateOf(initialValue) })
  LaunchedEffectKeyed(producer.javaClass.name, keys.toList()) {
    val scope = object : ProduceStateScope<T>, MutableState<T> by state, CoroutineScope by this {}
    scope.producer()
  }
  return state
}

internal fun LaunchedEffectKeyed(tag: String, keys: List<Any?>, block: suspend CoroutineScope.() -> Unit) {
  val runtime = RenderRuntime.current()
  rememberSlot(tag, keys, { runtime.scope.launch(block = block) }, Job::cancel)
}

fun <T> StateFlow<T>.noriaCollectAsState(): State<T> {
  val state = rememberSlot("collect:" + javaClass.name, listOf(this), { mutableStateOf(value) })
  LaunchedEffectKeyed("collector", listOf(this)) { collect { state.value = it } }
  return state
}

/** A scope for coroutines that UI handlers launch; cancelled when the calling position leaves the tree. */
fun rememberCoroutineScope(): CoroutineScope {
  val parent = RenderRuntime.current().scope.coroutineContext
  return rememberSlot("coroutineScope", emptyList(), { CoroutineScope(parent + Job(parent[Job])) }, { it.coroutineContext[Job]?.cancel() })
}
