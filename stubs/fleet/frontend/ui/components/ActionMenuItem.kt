// Stand-in for the host: a menu item that runs the action of [actionId] found in the collected action context.
package fleet.frontend.ui.components

import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.components.MenuItem
import noria.model.ActionId
import noria.model.performAction

/** Named after the action; disabled when no available action has the id there. */
fun ActionMenuItem(actionId: ActionId, actionContextCollector: ActionContextCollector): MenuItem {
  val context = actionContextCollector.collectActionContext()
  val action = context.actions.firstOrNull { it.id == actionId && it.isAvailable(context) }
  return MenuItem.Action(label = action?.name ?: actionId.id, enabled = action != null) {
    performAction(actionContextCollector.collectActionContext(), actionId)
  }
}
