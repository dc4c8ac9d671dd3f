// Stand-in for the host: custom layout (nothing is laid out: the modifier is unchanged and the block never runs).
package androidx.compose.ui.layout

import androidx.compose.ui.Modifier

class Constraints

interface MeasureResult

interface Placeable {
  val measuredWidth: Int
  val measuredHeight: Int

  interface PlacementScope {
    fun Placeable.placeRelative(x: Int, y: Int)
  }
}

interface Measurable {
  fun measure(constraints: Constraints): Placeable
}

interface MeasureScope {
  fun layout(width: Int, height: Int, placementBlock: Placeable.PlacementScope.() -> Unit): MeasureResult
}

fun Modifier.layout(measure: MeasureScope.(Measurable, Constraints) -> MeasureResult): Modifier = this
