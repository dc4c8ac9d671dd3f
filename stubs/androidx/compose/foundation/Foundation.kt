// Stand-in for the host: drawing modifiers (nothing is drawn) and focus groups.
package androidx.compose.foundation

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

class BorderStroke(val width: Dp, val color: Color)

fun Modifier.background(color: Color, shape: Shape? = null): Modifier = this
fun Modifier.border(width: Dp, color: Color, shape: Shape? = null): Modifier = this
fun Modifier.border(border: BorderStroke, shape: Shape? = null): Modifier = this
fun Modifier.focusGroup(): Modifier = this
