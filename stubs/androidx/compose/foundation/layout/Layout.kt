// Stand-in for the host: layout containers (each opens a node) and layout-only modifiers (which change nothing).
package androidx.compose.foundation.layout

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import noria.NoriaContext
import noria.openNode

interface BoxScope : NoriaContext {
  /**
   * These return the receiver unchanged, unlike Compose, which adds layout elements.
   */
  fun Modifier.align(alignment: Alignment): Modifier = this
  fun Modifier.matchParentSize(): Modifier = this
}

/** What Row and Column content share: weights. */
interface WeightScope : NoriaContext {
  fun Modifier.weight(weight: Float, fill: Boolean = true): Modifier = this
}

interface RowScope : WeightScope

interface ColumnScope : WeightScope

object Arrangement {
  interface Horizontal
  interface Vertical
  interface HorizontalOrVertical : Horizontal, Vertical

  private data class Spaced(val space: Dp?, val name: String) : HorizontalOrVertical

  val Start: Horizontal = Spaced(null, "Start")
  val End: Horizontal = Spaced(null, "End")
  val Top: Vertical = Spaced(null, "Top")
  val SpaceBetween: HorizontalOrVertical = Spaced(null, "SpaceBetween")
  fun spacedBy(space: Dp): HorizontalOrVertical = Spaced(space, "spacedBy")
}

enum class IntrinsicSize { Max }

data class PaddingValues(val start: Dp = Dp(0f), val top: Dp = Dp(0f), val end: Dp = Dp(0f), val bottom: Dp = Dp(0f))

fun NoriaContext.Box(
  modifier: Modifier = Modifier,
  contentAlignment: Alignment = Alignment.TopStart,
  propagateMinConstraints: Boolean = false,
  content: BoxScope.() -> Unit = {},
) {
  // contentAlignment is ignored, unlike Compose, which places children by it.
  openNode("Box", modifier) { (this as BoxScope).content() }
}

fun NoriaContext.Row(
  modifier: Modifier = Modifier,
  horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
  verticalAlignment: Alignment.Vertical = Alignment.Top,
  content: RowScope.() -> Unit,
) {
  // The arrangement and alignment are ignored, unlike Compose, which lays out children by them.
  openNode("Row", modifier) { (this as RowScope).content() }
}

fun NoriaContext.Column(
  modifier: Modifier = Modifier,
  verticalArrangement: Arrangement.Vertical = Arrangement.Top,
  horizontalAlignment: Alignment.Horizontal = Alignment.Start,
  propagateMinConstraints: Boolean = false,
  content: ColumnScope.() -> Unit,
) {
  openNode("Column", modifier) { (this as ColumnScope).content() }
}

fun NoriaContext.Spacer(modifier: Modifier = Modifier) {
  openNode("_", modifier) {}
}

/**
 * Padding and size modifiers return the receiver unchanged, unlike Compose, which adds them to the
 * chain and lays out by them.
 */
fun Modifier.padding(all: Dp): Modifier = this
fun Modifier.padding(horizontal: Dp = Dp(0f), vertical: Dp = Dp(0f)): Modifier = this
fun Modifier.padding(start: Dp = Dp(0f), top: Dp = Dp(0f), end: Dp = Dp(0f), bottom: Dp = Dp(0f)): Modifier = this
// The JVM name keeps the compiler from mangling this compiled-form name a second time (it then emits a broken marker call).
@JvmName("paddingCompiledForm")
fun Modifier.padding_qDBjuR0(start: Dp = Dp(0f), top: Dp = Dp(0f), end: Dp = Dp(0f), bottom: Dp = Dp(0f)): Modifier = this
fun Modifier.width(width: Dp): Modifier = this
fun Modifier.width(intrinsicSize: IntrinsicSize): Modifier = this
fun Modifier.height(height: Dp): Modifier = this
fun Modifier.height(intrinsicSize: IntrinsicSize): Modifier = this
fun Modifier.size(size: Dp): Modifier = this
fun Modifier.heightIn(min: Dp = Dp.Unspecified, max: Dp = Dp.Unspecified): Modifier = this
fun Modifier.widthIn(min: Dp = Dp.Unspecified, max: Dp = Dp.Unspecified): Modifier = this
fun Modifier.fillMaxWidth(fraction: Float = 1f): Modifier = this
fun Modifier.fillMaxHeight(fraction: Float = 1f): Modifier = this
fun Modifier.fillMaxSize(fraction: Float = 1f): Modifier = this
fun Modifier.wrapContentWidth(align: Alignment.Horizontal = Alignment.CenterHorizontally): Modifier = this
fun Modifier.wrapContentHeight(align: Alignment.Vertical = Alignment.CenterVertically): Modifier = this
fun Modifier.aspectRatio(ratio: Float): Modifier = this
