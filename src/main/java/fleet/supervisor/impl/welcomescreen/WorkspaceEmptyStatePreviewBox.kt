/*
 * Provides box-scoped content that shows only the public preview version.
 */
package fleet.supervisor.impl.welcomescreen

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

private object WorkspaceEmptyStatePreviewBox : @Composable (BoxScope) -> Unit {
  @Composable override fun invoke(boxScope: BoxScope): Unit = with(boxScope) {
    PublicPreviewVersion()
  }
}
