// Stand-in for the host: segmented button rows.
package fleet.compose.theme.components.segmented

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import noria.NoriaContext
import noria.openNode

interface SingleChoiceSegmentedButtonRowScope : RowScope

/** A row of segmented buttons, one of which is selected. */
fun NoriaContext.SingleChoiceSegmentedButtonRow(modifier: Modifier = Modifier, content: SingleChoiceSegmentedButtonRowScope.() -> Unit) {
  openNode("SegmentedButtonRow", modifier) { (this as SingleChoiceSegmentedButtonRowScope).content() }
}

/** A "Button" node marked selected when it is; its content gives its text. */
fun SingleChoiceSegmentedButtonRowScope.SegmentedButton_bekml4k(selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier, content: NoriaContext.() -> Unit) {
  openNode("Button", modifier) { node ->
    node.selected = selected
    node.onClick = onClick
    content()
  }
}
