/*
 * Keeps one welcome screen item per ship host. A worker watches every ShipHostEntity and creates a
 * HostEmptyStateItem entity keyed by the host's id and supervisor key. It deletes that item when
 * the host is disposed. Helpers convert between hosts and item keys, and a modifier exposes the
 * focused host.
 */
package fleet.supervisor.impl.welcomescreen.host

import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.getOrCreate
import fleet.compose.foundation.focusData
import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.kernel.change
import fleet.kernel.changeAsync
import fleet.kernel.onDispose
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.Rete
import fleet.kernel.rete.each
import fleet.kernel.rete.launchOnEach
import fleet.supervisor.api.ShipHostEntity
import fleet.supervisor.api.SupervisorKey
import fleet.supervisor.api.WelcomeScreenDataKeys
import fleet.supervisor.api.WelcomeScreenItemExtensionEntity

internal fun Modifier.hostFocusDataModifier(viewModel: HostViewModel): Modifier {
  return focusData {
    put(WelcomeScreenDataKeys.shipHost, viewModel.host)
  }
}

internal fun ShipHostEntity.toWelcomeScreenItemKey(): WelcomeScreenItemKey.Host {
  return WelcomeScreenItemKey.Host(this.hostId, this.supervisorKey.key)
}

/**
 * Finds hosts under the supervisor key and keeps the first whose hostId matches, or returns null
 * when none does.
 */
internal fun WelcomeScreenItemKey.Host.toShipHostEntity(): ShipHostEntity? {
  return ShipHostEntity.bySupervisorKey(SupervisorKey(supervisorKey)).firstOrNull { it.hostId == hostId }
}

fun ContributionScope.hostEmptyStateItem() {
  trackShipHostsWorker()
}

private fun ContributionScope.trackShipHostsWorker() {
  worker("Track Ship Host for Welcome Screen") {
    ShipHostEntity.each().launchOnEach { host ->
      val hostKey = host.toWelcomeScreenItemKey()
      val item = change {
        // Keying getOrCreate on hostKey means a host seen again reuses its existing item rather
        // than adding a duplicate.
        getOrCreate(WelcomeScreenItemExtensionEntity::key, hostKey) {
          this.key = hostKey
          this.item = HostEmptyStateItem(hostKey)
        }
      }

      // Remove the welcome screen item once the host entity goes away.
      host.onDispose(coroutineContext[Rete]!!) {
        // The delete runs through the enclosing ContributionScope's changeAsync, removing the item
        // entity created above.
        this@trackShipHostsWorker.changeAsync {
          delete(item)
        }
      }
    }
  }
}
