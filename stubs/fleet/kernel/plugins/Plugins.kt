// Stand-in for the host: plugin scopes and the scope that plugins register their contributions in.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.ChangeScope
import fleet.kernel.change
import fleet.kernel.rete.Rete
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

@Target(AnnotationTarget.FUNCTION)
annotation class ContributionPoint

/** A plugin's coroutine scope: a child of [scope] in which one failing job does not end the others. */
class PluginScope(scope: CoroutineScope) : CoroutineScope {
  override val coroutineContext: CoroutineContext = scope.coroutineContext + SupervisorJob(scope.coroutineContext[Job]) + Rete

  fun changeAsync(body: ChangeScope.() -> Unit): Job = launch { change(body) }
}

/** What a plugin's start receives; [contributorScope] identifies the contributing plugin. */
class ContributionScope(val pluginScope: PluginScope, val contributorScope: Any = pluginScope) : CoroutineScope by pluginScope

/** Runs [body] for the plugin's lifetime. */
fun ContributionScope.worker(name: String, body: suspend CoroutineScope.() -> Unit): Job = launch(CoroutineName(name)) { body() }
