// Stand-in for the host: a checkbox as a node of the render tree; a click asks to flip it.
package fleet.compose.theme.components

import androidx.compose.ui.Modifier
import noria.NoriaContext
import noria.openNode

fun NoriaContext.Checkbox(checked: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier = Modifier, text: String? = null) {
  openNode("Checkbox", modifier) { node ->
    node.text = text
    node.checked = checked
    node.onClick = { onCheckedChange(!checked) }
  }
}
