// Stand-in for the host: animation specs (nothing is animated: they are plain values).
package androidx.compose.animation.core

fun interface Easing {
  fun transform(fraction: Float): Float
}

val EaseIn = Easing { it * it }
val EaseOut = Easing { 1 - (1 - it) * (1 - it) }

data class TweenSpec(val durationMillis: Int, val delayMillis: Int, val easing: Easing)

fun tween(durationMillis: Int = 300, delayMillis: Int = 0, easing: Easing = EaseOut): TweenSpec = TweenSpec(durationMillis, delayMillis, easing)
