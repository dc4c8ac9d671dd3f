/*
 * The two pages the workspaces detail view can navigate between.
 */
package fleet.supervisor.impl.welcomescreen.workspaces

enum class WorkspacesNavigationPath {
  RecentWorkspaces,
  CloneFromGit,
}
