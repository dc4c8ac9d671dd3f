// Stand-in for the host: ids of its AI actions.
package fleet.frontend.ai

import noria.model.ActionId

enum class AiFrontendActionIds(value: String) {
  aiProjectChatTab("ai-project-chat-tab");

  val id: ActionId = ActionId(value)
}
