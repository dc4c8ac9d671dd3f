// Stand-in for the host: drawing modifiers (nothing is drawn: the modifier is unchanged).
package androidx.compose.ui.draw

import androidx.compose.ui.Modifier

fun Modifier.alpha(alpha: Float): Modifier = this
