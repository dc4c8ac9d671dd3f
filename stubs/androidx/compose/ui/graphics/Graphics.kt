// Stand-in for the host: colours and shapes as plain values (nothing is drawn).
package androidx.compose.ui.graphics

@JvmInline
value class Color(val argb: Long) {
  constructor(argb: Int) : this(argb.toLong() and 0xFFFFFFFFL)

  companion object {
    val Unspecified = Color(0L)
    val Transparent = Color(0L)
    val Black = Color(0xFF000000L)
    val White = Color(0xFFFFFFFFL)
  }
}

interface Shape
