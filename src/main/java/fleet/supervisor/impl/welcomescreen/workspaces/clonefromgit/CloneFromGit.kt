/*
 * Renders the welcome-screen detail page for cloning from Git: a header row with a back button and
 * title, then the detail content of the welcome-screen item extension registered under the git
 * key. If no such item is found, only the header shows. One remembered FocusRequester links the
 * page's focus-on-enter to the box that wraps the item's content.
 */
package fleet.supervisor.impl.welcomescreen.workspaces.clonefromgit

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.lookupOne
import fleet.compose.foundation.defaultFocusOnEnter
import fleet.compose.theme.components.GhostButton
import fleet.dock.connectors.CommonWelcomeScreenItemKeys
import fleet.frontend.icons.IconKeys
import fleet.supervisor.api.WelcomeScreenItemExtensionEntity
import fleet.supervisor.api.components.HeaderTitle
import fleet.supervisor.api.components.WelcomeScreenDetailTitle
import fleet.supervisor.api.components.WelcomeScreenDetailView
import noria.NoriaContext
import noria.model.CommonTrigger
import noria.model.performAction
import noria.remember
import noria.ui.core.boundary

@Composable
fun NoriaContext.CloneFromGit(modifier: Modifier = Modifier) {
  boundary {
    // Null when no extension entity has the git key or its item is null, so the content block
    // below is skipped.
    val item = lookupOne(WelcomeScreenItemExtensionEntity::key, CommonWelcomeScreenItemKeys.git)?.item
    // Remembered so that defaultFocusOnEnter and the Box below share one requester across
    // recompositions.
    val focusRequester = remember {
      FocusRequester()
    }
    WelcomeScreenDetailView(modifier.defaultFocusOnEnter(focusRequester)) {
      WelcomeScreenDetailTitle {
        CloneFromGitHeader()
      }
      if (item != null) {
        // propagateMinConstraints passes the Box's minimum size on to the rendered detail.
        Box(Modifier.focusGroup().focusRequester(focusRequester), propagateMinConstraints = true) {
          with(item) {
            renderDetail(emptyMap())
          }
        }
      }
    }
  }
}

@Composable
private fun NoriaContext.CloneFromGitHeader() {
  boundary {
    Row(Modifier, Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
      // Back goes through the Back trigger, which the navigation view around this page handles.
      GhostButton(IconKeys.ArrowLeft) {
        actionContext.performAction(CommonTrigger.Back)
      }
      // weight(1F) gives the title the row's width left after the button.
      HeaderTitle("Clone from Git", modifier = Modifier.weight(1F))
    }
  }
}
