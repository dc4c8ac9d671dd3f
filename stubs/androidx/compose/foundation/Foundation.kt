// Stand-in for the host: drawing modifiers (nothing is drawn; fills and outlines are recorded) and focus groups.
package androidx.compose.foundation

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import noria.NodeModifier

class BorderStroke(val width: Dp, val color: Color)

/** Records the fill on the node (markers show it in the console). */
fun Modifier.background(color: Color, shape: Shape? = null): Modifier = then(NodeModifier { node, _ -> node.marks.add("fill $color") })
fun Modifier.border(width: Dp, color: Color, shape: Shape? = null): Modifier = then(NodeModifier { node, _ -> node.marks.add("outline $color") })
fun Modifier.focusGroup(): Modifier = this
