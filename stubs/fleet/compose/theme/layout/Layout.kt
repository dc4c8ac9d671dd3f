// Stand-in for the host: navigation between pages (a stack of paths), side panels and outsets.
package fleet.compose.theme.layout

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import fleet.compose.foundation.contextActions
import noria.NoriaContext
import noria.model.Action
import noria.model.ActionId
import noria.model.ActionPresentation
import noria.model.CommonTrigger
import noria.model.Propagate
import noria.openNode
import noria.remember
import noria.scope

/** The pages visited, the current one last. Changes render the UI again. */
class NavigationStack<T>(initialPath: T) {
  private var paths by mutableStateOf(listOf(initialPath))

  val current: T get() = paths.last()
  val canPop: Boolean get() = paths.size > 1

  fun push(path: T) {
    paths = paths + path
  }

  fun pop() {
    if (canPop) paths = paths.dropLast(1)
  }
}

fun <T> NoriaContext.rememberNavigationStack(initialPath: T): NavigationStack<T> = remember { NavigationStack(initialPath) }

/** Renders the current page, its state kept per path; the Back trigger inside it goes to the previous page. */
fun <T> NoriaContext.NavigationView(stack: NavigationStack<T>, modifier: Modifier = Modifier, content: NoriaContext.(T) -> Unit) {
  val back = Action(ActionId("navigation.back"), emptySet(), ActionPresentation("Back"), setOf(CommonTrigger.Back)) {
    if (stack.canPop) Propagate.STOP.also { stack.pop() } else Propagate.CONTINUE
  }
  openNode("NavigationView", modifier.contextActions(back)) {
    val path = stack.current
    scope(path) { content(path) }
  }
}

fun NoriaContext.SidePanel(sidePanel: NoriaContext.() -> Unit, content: NoriaContext.() -> Unit, modifier: Modifier = Modifier) {
  openNode("SidePanel", modifier) {
    sidePanel()
    content()
  }
}

fun Modifier.outset(horizontal: Dp = Dp(0f), vertical: Dp = Dp(0f)): Modifier = this
