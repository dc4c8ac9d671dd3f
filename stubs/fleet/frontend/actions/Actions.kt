// Stand-in for the host: the frontend's data keys, the supervisor tag and the actions plugins report for every window.
package fleet.frontend.actions

import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.ContributionScope
import kotlinx.coroutines.Job
import noria.impl.Runtime
import noria.model.Action
import noria.model.ActionContext
import noria.model.UniqueDataKey
import java.util.concurrent.CopyOnWriteArrayList

object FleetDataKeys {
  /** What the user typed to join a session; read by the host's action bound to CommonTrigger.Connect. */
  val connectCredentials = UniqueDataKey<String>("fleet/connect-credentials")
  /** Called once the connect action is done: null on success, else the error text. */
  val onConnect = UniqueDataKey<(String?) -> Unit>("fleet/on-connect")
  /** The window the focus is in; the host puts it on each window's node. */
  val windowEntity = UniqueDataKey<WindowEntity>("fleet/window-entity")
}

/** Tags the actions that only the supervisor ship offers. */
const val SUPERVISOR_TAG: String = "supervisor"

val ActionContext.windowEntity: WindowEntity get() = this[FleetDataKeys.windowEntity]

/** The actions plugins report; the host puts them on every window. */
object ReportedActions {
  private val providers = CopyOnWriteArrayList<() -> List<Action>>()

  fun all(): List<Action> = providers.flatMap { it() }

  internal fun add(provider: () -> List<Action>, owner: Job?) {
    providers.add(provider)
    owner?.invokeOnCompletion { providers.remove(provider); Runtime.markDirty() }
    Runtime.markDirty()
  }
}

/** Reports the actions [actions] gives for as long as the plugin lives. */
fun ContributionScope.reportedActions(actions: () -> List<Action>) {
  ReportedActions.add(actions, pluginScope.coroutineContext[Job])
}
