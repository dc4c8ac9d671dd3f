// Stand-in for the host: colours and shapes as plain values (nothing is drawn).
package androidx.compose.ui.graphics

@JvmInline
value class Color(val argb: Long) {
  override fun toString(): String = "#%06X".format(argb and 0xFFFFFF)

  companion object {
    val Unspecified = Color(0L)
    val Transparent = Color(0L)
  }
}

interface Shape {
  fun createOutline(size: androidx.compose.ui.geometry.Size, layoutDirection: androidx.compose.ui.unit.LayoutDirection, density: androidx.compose.ui.unit.Density): Outline =
    Outline.Generic(Path())
}

/** A shape's outline; nothing is drawn, so none is ever asked for. */
sealed interface Outline {
  class Generic(val path: Path) : Outline
}

/** Path and matrix operations are accepted and dropped: nothing is drawn. */
class Path {
  fun moveTo(x: Float, y: Float) {}
  fun lineTo(x: Float, y: Float) {}
  fun cubicTo(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float) {}
  fun close() {}
  fun transform(matrix: Matrix) {}
}

class Matrix {
  fun translate(x: Float = 0f, y: Float = 0f, z: Float = 0f) {}
  fun scale(x: Float = 1f, y: Float = 1f, z: Float = 1f) {}
}
