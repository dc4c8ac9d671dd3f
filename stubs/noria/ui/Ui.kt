// Stand-in for the host: applying a modifier to the content of a block.
package noria.ui

import androidx.compose.ui.Modifier
import noria.NoriaContext
import noria.RenderRuntime
import noria.openNode

/** Runs [component] inside a transparent node that carries [modifier]. */
fun <T> NoriaContext.withModifier(modifier: Modifier, component: NoriaContext.() -> T): T = openNode("_", modifier) { component() }

fun <T> Modifier.withModifier(body: NoriaContext.() -> T): T = RenderRuntime.current().ui.withModifier(this, body)
