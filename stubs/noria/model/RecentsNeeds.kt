// Stand-in for the host: ids of its own actions that the module names.
package noria.model

enum class FleetActionIds(value: String) {
  RenameWorkspace("rename-workspace"),
  Plugins("plugins"),
  ShowGotoKeymapPanel("show-goto-keymap-panel"),
  ShowGotoThemePanel("show-goto-theme-panel");

  val id: ActionId = ActionId(value)
}
