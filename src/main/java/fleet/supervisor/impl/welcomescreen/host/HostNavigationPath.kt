/*
 * The pages a host view can push onto its navigation stack.
 */
package fleet.supervisor.impl.welcomescreen.host

enum class HostNavigationPath {
  HostWorkspaces,
  CloneFromGit,
  EditConnection,
}
