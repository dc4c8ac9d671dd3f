// Stand-in for the host: UI state kept per entity and key, beyond the life of the view that made it.
package fleet.frontend.ui.db

import androidx.compose.runtime.Composable
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import fleet.kernel.onDispose
import fleet.kernel.rete.Rete
import noria.MutableStateCell
import noria.NoriaContext
import noria.StateCell
import java.util.concurrent.ConcurrentHashMap

private val cells = ConcurrentHashMap<Pair<EID, String>, StateCell<*>>()

/** The cell stored for [entity] under [key], made by [init] the first time; it goes when the entity goes. */
@Suppress("UNCHECKED_CAST")
@Composable
fun <T> NoriaContext.durableState(entity: Entity, key: String, init: () -> T): StateCell<T> {
  val id = entity.eid to key
  cells[id]?.let { return it as StateCell<T> }
  val cell = cells.computeIfAbsent(id) { MutableStateCell(init()) } as StateCell<T>
  entity.onDispose(Rete) { cells.remove(id) }
  return cell
}
