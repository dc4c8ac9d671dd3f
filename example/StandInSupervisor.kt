// A stand-in supervisor for the example: it does, plainly, the connection work a supervisor plugin would do.
// Its hosts are named by the address they were created with; connecting makes the host's connection entity
// and marks it ready after a short delay; disconnecting removes it; a failure ends the connection.
package example

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.common.topology.HostEntity
import fleet.compose.theme.components.Button
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.collect
import fleet.kernel.rete.each
import fleet.supervisor.api.EditConnectionRenderer
import fleet.supervisor.api.HostConnectionStatus
import fleet.supervisor.api.NewConnectionRenderer
import fleet.supervisor.api.ShipHostConnectionEntity
import fleet.supervisor.api.ShipHostEntity
import fleet.supervisor.api.ShipHostSupervisor
import fleet.supervisor.api.SupervisorKey
import fleet.supervisor.impl.ship.ShipHostFailureEntity
import fleet.supervisor.impl.ship.ShipHostSupervisorEntity
import fleet.supervisor.impl.ship.failure
import fleet.util.UID
import fleet.util.openmap.SerializedValue
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import noria.NoriaContext
import noria.model.ThemeKey
import noria.state
import noria.ui.components.createTextInputData
import noria.ui.components.textInput
import noria.ui.components.textInputModel

@Serializable
data class StandInHostParams(val address: String)

class StandInSupervisor(override val name: String, private val connectDelayMillis: Long = 300) :
  ShipHostSupervisor<String, StandInHostParams> {
  override val icon: ThemeKey<String>? = null
  override val hostIdSerializer = String.serializer()
  override val hostParamsSerializer = StandInHostParams.serializer()

  override fun shortDisplayName(hostId: String, hostParams: StandInHostParams): String = hostId

  override val editConnectionRenderer = object : EditConnectionRenderer<StandInHostParams> {
    override fun NoriaContext.ContentView(hostParams: StandInHostParams, modifier: Modifier, onOk: (StandInHostParams) -> Unit) =
      AddressForm(hostParams.address, modifier) { onOk(StandInHostParams(it)) }
  }

  override val newConnectionRenderer = object : NewConnectionRenderer<String, StandInHostParams> {
    override fun NoriaContext.ContentView(modifier: Modifier, onOk: (String, StandInHostParams) -> Unit) =
      AddressForm("", modifier) { onOk(it, StandInHostParams(it)) }
  }

  override suspend fun connect(host: ShipHostEntity) {
    val connection = change {
      host.failure?.let { delete(it) }
      host.connection ?: ShipHostConnectionEntity.new {
        it[ShipHostConnectionEntity.host] = host
        it[ShipHostConnectionEntity.status] = HostConnectionStatus.Connecting
      }
    }
    delay(connectDelayMillis)
    change {
      if (connection.exists()) {
        set(connection, ShipHostConnectionEntity.status, HostConnectionStatus.Ready)
        set(connection, ShipHostConnectionEntity.shipsHost, standInMachine(host))
      }
    }
  }

  override suspend fun disconnect(host: ShipHostEntity) {
    change { endConnection(host) }
  }
}

/** The machine a connection to [host] reaches, labelled with the host's id. */
fun ChangeScope.standInMachine(host: ShipHostEntity): HostEntity = HostEntity.new {
  it[HostEntity.HostIdAttr] = UID.random()
  it[HostEntity.LabelAttr] = host.hostId.get(String.serializer())
}

/** Deletes [host]'s connection and the machine it reached. */
private fun ChangeScope.endConnection(host: ShipHostEntity) {
  host.connection?.let { connection -> listOfNotNull(connection.shipsHost, connection).forEach { delete(it) } }
}

/** A text input for the host's address, showing the current one until something is typed, and an OK button. */
private fun NoriaContext.AddressForm(address: String, modifier: Modifier, onOk: (String) -> Unit) {
  Column(modifier) {
    val input = state { createTextInputData() }
    textInput(textInputModel(state = input), placeholder = address.ifEmpty { "address" })
    val typed = read(input).content.trim().ifEmpty { address }
    Button(text = "OK", enabled = typed.isNotEmpty()) { onOk(typed) }
  }
}

/**
 * Registers [supervisor] under [key]. At its start it connects its hosts marked Connect Automatically; while the
 * plugin runs, a failure that names one of its hosts ends that host's connection.
 */
fun ContributionScope.standInSupervisor(key: String, supervisor: StandInSupervisor, priority: Int) {
  change {
    ShipHostSupervisorEntity.new {
      it[ShipHostSupervisorEntity.key] = SupervisorKey(key)
      @Suppress("UNCHECKED_CAST")
      it[ShipHostSupervisorEntity.supervisor] = supervisor as ShipHostSupervisor<Any, Any>
      it[ShipHostSupervisorEntity.priority] = priority
    }
  }
  worker("stand-in supervisor $key") {
    ShipHostEntity.all().filter { it.supervisorKey.key == key && it.autoConnect }.forEach { launch { supervisor.connect(it) } }
    ShipHostFailureEntity.each().collect { failure ->
      change { if (failure.exists()) failure.host.takeIf { it.supervisorKey.key == key }?.let { endConnection(it) } }
    }
  }
}

/** A host of the stand-in supervisor under [key], named [hostId], reached at [address]. */
fun ChangeScope.standInHost(key: String, hostId: String, address: String): ShipHostEntity =
  ShipHostEntity.new {
    it[ShipHostEntity.hostId] = SerializedValue.fromDeserializedValue(hostId, String.serializer())
    it[ShipHostEntity.supervisorKey] = SupervisorKey(key)
    it[ShipHostEntity.hostParams] = SerializedValue.fromDeserializedValue(StandInHostParams(address), StandInHostParams.serializer())
  }
