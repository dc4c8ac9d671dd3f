// Stand-in for the host: units of measure (plain values; nothing is laid out).
package androidx.compose.ui.unit

@JvmInline
value class Dp(val value: Float) : Comparable<Dp> {
  override fun compareTo(other: Dp): Int = value.compareTo(other.value)
  operator fun plus(other: Dp) = Dp(value + other.value)
  operator fun minus(other: Dp) = Dp(value - other.value)
  operator fun times(factor: Float) = Dp(value * factor)
  operator fun div(factor: Float) = Dp(value / factor)
  fun toPx(): Float = value

  companion object {
    val Unspecified = Dp(Float.NaN)
    val Hairline = Dp(0f)
  }
}

val Int.dp: Dp get() = Dp(toFloat())
val Float.dp: Dp get() = Dp(this)
val Double.dp: Dp get() = Dp(toFloat())

interface Density {
  val density: Float get() = 1f
  fun Dp.toPx(): Float = value * density
}

enum class LayoutDirection { Ltr, Rtl }
