// Stand-in for the host: Modifier as a chain of elements; only elements that attach data to a node do anything.
package androidx.compose.ui

import noria.NoriaContext

interface Modifier {
  interface Element : Modifier {
    override fun elements(): List<Element> = listOf(this)
  }

  fun elements(): List<Element> = emptyList()

  infix fun then(other: Modifier): Modifier =
    if (other === Modifier) this else if (this === Modifier) other else CombinedModifier(elements() + other.elements())

  companion object : Modifier
}

private class CombinedModifier(private val list: List<Modifier.Element>) : Modifier {
  override fun elements(): List<Modifier.Element> = list
}

/** A modifier made when it is applied, with the context of the node it is applied to. */
class ComposedModifier(val factory: Modifier.(NoriaContext) -> Modifier) : Modifier.Element

fun Modifier.noriaComposed(factory: Modifier.(NoriaContext) -> Modifier): Modifier = then(ComposedModifier(factory))

interface Alignment {
  interface Horizontal
  interface Vertical

  private data class Named(val name: String) : Alignment, Horizontal, Vertical

  companion object {
    val TopStart: Alignment = Named("TopStart")
    val TopEnd: Alignment = Named("TopEnd")
    val CenterStart: Alignment = Named("CenterStart")
    val Center: Alignment = Named("Center")
    val BottomCenter: Alignment = Named("BottomCenter")
    val BottomEnd: Alignment = Named("BottomEnd")
    val Start: Horizontal = Named("Start")
    val CenterHorizontally: Horizontal = Named("CenterHorizontally")
    val Top: Vertical = Named("Top")
    val CenterVertically: Vertical = Named("CenterVertically")
  }
}
