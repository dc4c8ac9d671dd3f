// Stand-in for the host: pointer events (a console has no pointer: the modifier is unchanged).
package androidx.compose.ui.input.pointer

import androidx.compose.ui.Modifier

enum class PointerEventType { Move, Exit }

fun Modifier.onPointerEvent(eventType: PointerEventType, onEvent: () -> Unit): Modifier = this
