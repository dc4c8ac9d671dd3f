// Stand-in for the host: units of measure (plain values; nothing is laid out).
package androidx.compose.ui.unit

@JvmInline
value class Dp(val value: Float) {
  fun toPx(): Float = value

  companion object {
    val Unspecified = Dp(Float.NaN)
  }
}

val Int.dp: Dp get() = Dp(toFloat())
val Double.dp: Dp get() = Dp(toFloat())

interface Density

enum class LayoutDirection
