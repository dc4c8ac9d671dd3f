// Stand-in for the host: the launcher's local storage, recent ships and the values it puts into coroutine contexts.
package fleet.dock.api

import kotlinx.coroutines.flow.StateFlow
import java.nio.file.Path
import java.util.Properties
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.io.path.exists
import kotlin.io.path.inputStream
import kotlin.io.path.outputStream

/** A value the dock puts into a coroutine context under [key]. */
class DockContextElement<T>(override val key: CoroutineContext.Key<*>, val value: T) : CoroutineContext.Element

class LocalStorageKey(val name: String, val version: String)

/** Strings under versioned keys, kept in [file] when one is given (a properties file). */
class LocalStorage(private val file: Path? = null) : AbstractCoroutineContextElement(LocalStorage) {
  companion object Key : CoroutineContext.Key<LocalStorage>

  private val values = Properties().also { values -> file?.takeIf { it.exists() }?.inputStream()?.use(values::load) }

  @Synchronized
  internal fun get(name: String): String? = values.getProperty(name)

  @Synchronized
  internal fun put(name: String, value: String) {
    values.setProperty(name, value)
    file?.outputStream()?.use { values.store(it, null) }
  }
}

fun LocalStorage.getString(key: LocalStorageKey): String? = get("${key.name}@${key.version}")

fun LocalStorage.putString(key: LocalStorageKey, value: String) = put("${key.name}@${key.version}", value)

/** The state a ship was left in; [workspaceUid] is the workspace it served, if any. */
data class ShipState(val workspaceUid: String?)

data class RecentShip(val shipState: ShipState)

/** The ships the launcher ran recently, by ship id. */
class RecentShips(val state: StateFlow<Map<String, RecentShip>>) : AbstractCoroutineContextElement(RecentShips) {
  companion object Key : CoroutineContext.Key<RecentShips>
}
