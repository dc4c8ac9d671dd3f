// Stand-in for the host: the kernel's change, saga and entity-lifetime entry points over the in-memory database.
package fleet.kernel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.exists
import fleet.kernel.rete.Rete
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** One database serves the whole process, so there is one kernel. */
object Kernel

fun kernel(): Kernel = Kernel

/** Applies [body] as one change under the database lock and returns its result. */
fun <T> change(body: ChangeScope.() -> T): T = DB.change(body)

fun CoroutineScope.changeAsync(body: ChangeScope.() -> Unit): Job = launch { change(body) }

/** Launches [body]; it is cancelled when one of [entities] is deleted. */
fun CoroutineScope.saga(vararg entities: Entity, body: suspend CoroutineScope.() -> Unit): Job =
  launch { withEntities(*entities) { body() } }

/** Runs [body], cancelling it when one of [entities] is deleted. */
suspend fun <T> withEntities(vararg entities: Entity, body: suspend CoroutineScope.() -> T): T = coroutineScope {
  val work = async { body() }
  val watch = launch {
    DB.revision.first { entities.any { !it.exists() } }
    work.cancel()
  }
  try {
    work.await()
  } finally {
    watch.cancel()
  }
}

/** Runs [action] once this entity is deleted. */
fun Entity.onDispose(rete: Rete, action: () -> Unit) = DB.onDispose(eid, action)
