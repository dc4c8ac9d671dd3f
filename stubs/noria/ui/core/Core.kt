// Stand-in for the host: boundaries (positional groups) and where a handler was started from.
package noria.ui.core

import noria.NoriaContext
import noria.groupOf

/** A group of its own for positional memory; renders [body] in place. */
fun <T> NoriaContext.boundary(body: NoriaContext.() -> T): T = groupOf(body.javaClass.name) { body() }

enum class Initiator { MouseEvent, KeyEvent }
