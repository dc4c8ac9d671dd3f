// Stand-in for the host: reactive queries over the in-memory database, re-evaluated after each committed change.
package fleet.kernel.rete

import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** The query engine; coroutines launched by queries carry it in their context. */
object Rete : CoroutineContext.Element, CoroutineContext.Key<Rete> {
  override val key: CoroutineContext.Key<*> get() = this
}

/** A query: the current set of its matches. */
class Query<T> internal constructor(internal val matches: () -> Collection<T>)

fun <E : Entity> EntityType<E>.each(): Query<E> = Query { all() }

/** Matches the lambda's value while it is not null (a read that fails counts as null). */
fun <T : Any> queryNotNull(f: () -> T?): Query<T> = Query { listOfNotNull(runCatching { f() }.getOrNull()) }

/** Calls [body] with each value that starts to match, until cancelled. */
suspend fun <T> Query<T>.collect(body: suspend (T) -> Unit) {
  var last = emptySet<T>()
  DB.revision.collect {
    val now = matches().toSet()
    for (x in now) if (x !in last) body(x)
    last = now
  }
}

/** Launches [body] for each match, and cancels it when the value stops matching. */
suspend fun <T> Query<T>.launchOnEach(body: suspend CoroutineScope.(T) -> Unit): Unit = coroutineScope {
  val jobs = HashMap<T, Job>()
  DB.revision.collect {
    val now = matches().toSet()
    (jobs.keys - now).forEach { jobs.remove(it)!!.cancel() }
    (now - jobs.keys).forEach { x -> jobs[x] = launch(Rete) { body(x) } }
  }
}
