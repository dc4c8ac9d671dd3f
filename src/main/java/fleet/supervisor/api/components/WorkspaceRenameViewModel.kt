/*
 * Keeps track of which workspace, if any, is being renamed. One Compose state field holds it, so
 * readers of the derived id and name recompose when a rename starts or ends.
 */
package fleet.supervisor.api.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.jetbrains.rhizomedb.takeIfExists

import fleet.frontend.workspace.RecentWorkspace

class WorkspaceRenameViewModel {
  private var currentWorkspace: RecentWorkspace? by mutableStateOf(null)

  /**
   * When takeIfExists yields null, current is null, so workspaceId and originalName both read
   * null.
   */
  private val current get() = currentWorkspace?.takeIfExists()

  val workspaceId get() = current?.workspaceId
  val originalName get() = current?.originalName

  fun isRenaming(workspace: RecentWorkspace) = workspace.workspaceId == current?.workspaceId

  fun startRenaming(workspace: RecentWorkspace) {
    currentWorkspace = workspace
  }

  fun endRenaming() {
    currentWorkspace = null
  }
}
