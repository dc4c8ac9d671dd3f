// Stand-in for the host: tooltips (shown on hover, which a console has not: the modifier is unchanged).
package fleet.compose.theme.components.modifiers

import androidx.compose.ui.Modifier

fun Modifier.tooltip(text: String): Modifier = this
