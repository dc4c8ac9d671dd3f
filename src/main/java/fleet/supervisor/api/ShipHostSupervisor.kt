package fleet.supervisor.api

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.serialization.KSerializer
import noria.NoriaContext
import noria.model.ThemeKey

/**
 * A supervisor: reaches hosts of one kind. [H] identifies a host, [P] holds its connection
 * parameters; both are stored serialized on the host entity.
 */
interface ShipHostSupervisor<H : Any, P : Any> {
  val name: String
  val icon: ThemeKey<String>?
  val hostIdSerializer: KSerializer<H>
  val hostParamsSerializer: KSerializer<P>

  fun shortDisplayName(hostId: H, hostParams: P): String

  /**
   * The editor of a host's parameters; null when they cannot be edited.
   */
  val editConnectionRenderer: EditConnectionRenderer<P>? get() = null

  /**
   * The form that describes a new host; null when this supervisor creates no connections.
   */
  val newConnectionRenderer: NewConnectionRenderer<H, P>? get() = null

  /**
   * Connects [host]: its connection entity stands while it connects and is Ready once connected.
   */
  suspend fun connect(host: ShipHostEntity)

  /**
   * Ends [host]'s connection.
   */
  suspend fun disconnect(host: ShipHostEntity)
}

interface EditConnectionRenderer<T> {
  @Composable
  fun NoriaContext.ContentView(hostParams: T, modifier: Modifier, onOk: (T) -> Unit)
}

interface NewConnectionRenderer<H, P> {
  @Composable
  fun NoriaContext.ContentView(modifier: Modifier, onOk: (hostId: H, hostParams: P) -> Unit)
}
