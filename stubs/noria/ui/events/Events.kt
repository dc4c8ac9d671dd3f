// Stand-in for the host: the scope a click or key handler runs in.
package noria.ui.events

import fleet.compose.theme.ActionContextCollector
import noria.ClosureContext
import noria.model.ActionContext
import noria.ui.core.Initiator

open class HandlerScope(val collector: ActionContextCollector, val initiator: Initiator) : ClosureContext {
  /** What lies on the handler's node's path to the root. */
  val actionContext: ActionContext get() = collector.collectActionContext()
}
