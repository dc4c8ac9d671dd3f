/*
 * Enumerates connection actions, each wrapping its string id as an ActionId.
 */
package fleet.supervisor.impl.welcomescreen.connections

import noria.model.ActionId

enum class ConnectionActionId(id: String) {
    NewConnection("new-connection");

    val id: ActionId = ActionId(id)
}
