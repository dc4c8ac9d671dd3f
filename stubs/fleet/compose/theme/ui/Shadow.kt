// Stand-in for the host: shadows (nothing is drawn: the modifier is unchanged).
package fleet.compose.theme.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

fun Modifier.smallShadow(shape: Shape): Modifier = this
