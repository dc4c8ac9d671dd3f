// Stand-in for the host: sizes in pixels.
package androidx.compose.ui.geometry

data class Size(val width: Float, val height: Float)
