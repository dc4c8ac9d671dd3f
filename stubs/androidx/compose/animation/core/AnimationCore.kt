// Stand-in for the host: animation specs (nothing is animated: they are plain values).
package androidx.compose.animation.core

interface Easing

val EaseIn = object : Easing {}
val EaseOut = object : Easing {}

data class TweenSpec(val durationMillis: Int, val delayMillis: Int, val easing: Easing)

fun tween(durationMillis: Int = 300, delayMillis: Int = 0, easing: Easing = EaseOut): TweenSpec = TweenSpec(durationMillis, delayMillis, easing)
