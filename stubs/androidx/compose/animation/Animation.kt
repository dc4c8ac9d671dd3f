// Stand-in for the host: animated visibility; nothing is animated, so the content shows exactly while visible.
package androidx.compose.animation

import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.ui.Modifier
import noria.NoriaContext

data class EnterTransition(val parts: List<Pair<String, TweenSpec>>) {
  operator fun plus(other: EnterTransition) = EnterTransition(parts + other.parts)
}

data class ExitTransition(val parts: List<Pair<String, TweenSpec>>) {
  operator fun plus(other: ExitTransition) = ExitTransition(parts + other.parts)
}

fun fadeIn(animationSpec: TweenSpec = tween()) = EnterTransition(listOf("fadeIn" to animationSpec))
fun expandHorizontally(animationSpec: TweenSpec = tween()) = EnterTransition(listOf("expandHorizontally" to animationSpec))
fun fadeOut(animationSpec: TweenSpec = tween()) = ExitTransition(listOf("fadeOut" to animationSpec))
fun shrinkHorizontally(animationSpec: TweenSpec = tween()) = ExitTransition(listOf("shrinkHorizontally" to animationSpec))

fun NoriaContext.AnimatedVisibility(
  visible: Boolean,
  modifier: Modifier = Modifier,
  enter: EnterTransition = fadeIn() + expandHorizontally(),
  exit: ExitTransition = fadeOut() + shrinkHorizontally(),
  content: NoriaContext.() -> Unit,
) {
  // Content shows only while visible, with no transition, unlike Compose, which animates it and
  // keeps exiting content until its exit ends.
  if (visible) content()
}
