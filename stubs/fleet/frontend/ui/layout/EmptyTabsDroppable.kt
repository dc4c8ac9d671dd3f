// Stand-in for the host: the area of a window with no tabs open (tabs dropped on it open in [target]).
package fleet.frontend.ui.layout

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fleet.frontend.layout.WindowEntity
import noria.NoriaContext
import noria.openNode

@Composable
fun NoriaContext.EmptyTabsDroppable(target: WindowEntity.Panel, modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
  openNode("_", modifier) { (this as BoxScope).content() }
}
