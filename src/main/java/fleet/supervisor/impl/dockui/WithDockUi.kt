/*
 * Shows the supervisor's dock windows for four kinds of pending requests (licence agreements,
 * unverified ships, expired ships and incompatible ships) and gives the caller a DockUi that adds
 * requests and waits for their answers. withDockUi creates one shared state flow per kind and
 * starts a render loop that draws dockUiRoot from those flows. It then runs body with a DockUi
 * whose methods each add an entry, suspend until that entry's deferred completes, and remove it
 * again. dockUiRoot only reads the flows, so what is on screen always follows what those methods
 * have added and not yet removed.
 */
package fleet.supervisor.impl.dockui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.noriaCollectAsState
import fleet.api.WorkspaceId
import fleet.compose.theme.localAnalytics
import fleet.compose.theme.localPreferredRenderingApi
import fleet.compose.theme.localResourceReader
import fleet.compose.theme.localTheme
import fleet.dock.api.ShipDescriptor
import fleet.dock.api.ShipId
import fleet.dock.connectors.capturedLocalSettings
import fleet.dock.connectors.supervisorShipId
import fleet.frontend.fus.FleetWorkspaceAnalytics
import fleet.frontend.ui.db.withKernel
import fleet.kernel.kernel
import fleet.reporting.fus.api.FusApi
import fleet.supervisor.impl.dockui.licensing.LicenceAgreement
import fleet.supervisor.impl.dockui.licensing.licenseFlow
import fleet.themes.DEFAULT_THEME
import fleet.themes.loadFleetTheme
import fleet.tracing.spannedScope
import fleet.util.serialization.defaultJson
import frontend.icons.FrontendResourceReader
import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentHashSetOf
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonPrimitive
import noria.NoriaContext
import noria.state
import noria.ui.components.DnDRoot
import noria.ui.components.localDnD
import noria.ui.loop.withRenderLoopAndFrameClock

suspend fun withDockUi(fusApi: FusApi, body: suspend CoroutineScope.(DockUi) -> Unit) {
  spannedScope("withDockUi") {
    // The DockUi methods write these flows and dockUiRoot reads them. update replaces the whole
    // persistent set, so each change is emitted as a new set value.
    val licenseAgreements = MutableStateFlow(persistentHashSetOf<LicenceAgreement>())
    val expiredShips = MutableStateFlow(persistentHashSetOf<ExpiredShip>())
    val incompatibleShips = MutableStateFlow(persistentHashSetOf<IncompatibleShip>())
    val unverifiedShips = MutableStateFlow(persistentHashSetOf<UnverifiedShip>())

    val localSettings = capturedLocalSettings()
    // Parses the stored setting as JSON and keeps it only if it is a JSON string. A quoted string
    // gives its unquoted content, while a number or object is dropped. A missing settings map or
    // key gives null, and malformed JSON makes parseToJsonElement throw.
    val preferredRenderingApi = localSettings?.get("preferredRenderingApi")?.let { defaultJson.parseToJsonElement(it) as? JsonPrimitive }?.takeIf { it.isString }
    // The kernel is read here, in the coroutine context, so that the render body can be given the
    // same kernel through withKernel.
    val currentKernel = kernel()

    withRenderLoopAndFrameClock(render = {
      CompositionLocalProvider(
        localPreferredRenderingApi provides preferredRenderingApi?.content,
      ) {
        withKernel(currentKernel) {
          dockUiRoot(fusApi, licenseAgreements, unverifiedShips, expiredShips, incompatibleShips)
        }
      }
    }) {
      // withDockUi returns only after body and any coroutines it launched in this scope have
      // finished.
      coroutineScope {
        // Each request is shown as a window until the user answers it, then removed again.
        body(object : DockUi {
          // The window receives the deferred inside the LicenceAgreement entry. Any result other
          // than PROCEED counts as refusal.
          override suspend fun showLicenseAgreement(): Boolean {
            val deferred = CompletableDeferred<DockWindowResult>()
            val ship = LicenceAgreement(deferred)
            licenseAgreements.update {
              it.add(ship)
            }
            val answer = deferred.await()
            licenseAgreements.update {
              it.remove(ship)
            }
            return answer == DockWindowResult.PROCEED
          }

          // Works like showLicenseAgreement, but the entry carries the descriptor so its view can
          // show the ship being checked.
          override suspend fun processUnverifiedShipDescriptor(shipDescriptor: ShipDescriptor): Boolean {
            val deferred = CompletableDeferred<DockWindowResult>()
            val ship = UnverifiedShip(shipDescriptor, deferred)
            unverifiedShips.update {
              it.add(ship)
            }
            val answer = deferred.await()
            unverifiedShips.update {
              it.remove(ship)
            }
            return answer == DockWindowResult.PROCEED
          }

          // No answer is returned. The call only suspends until the entry's deferred is completed
          // with Unit, and then removes the entry.
          override suspend fun handleExpiredShipDescriptor(shipId: ShipId, shipDescriptor: ShipDescriptor) {
            val deferred = CompletableDeferred<Unit>()
            val expiredShip = ExpiredShip(shipDescriptor, deferred)
            expiredShips.update {
              it.add(expiredShip)
            }
            deferred.await()
            expiredShips.update {
              it.remove(expiredShip)
            }
          }

          // The two version strings are stored in the entry for display. Like the expired case,
          // this call only waits for the entry's deferred to complete.
          override suspend fun handleIncompatibleShipDescriptor(shipId: ShipId, currentApiVersion: String, requiredApiVersion: String) {
            val deferred = CompletableDeferred<Unit>()
            val incompatibleShip = IncompatibleShip(currentApiVersion, requiredApiVersion, deferred)
            incompatibleShips.update {
              it.add(incompatibleShip)
            }
            deferred.await()
            incompatibleShips.update {
              it.remove(incompatibleShip)
            }
          }
        })
      }
    }
  }
}

@Composable
internal fun NoriaContext.dockUiRoot(
  fusApi: FusApi,
  licenseAgreements: StateFlow<PersistentSet<LicenceAgreement>>,
  unverifiedShips: StateFlow<PersistentSet<UnverifiedShip>>,
  expiredShips: MutableStateFlow<PersistentSet<ExpiredShip>>,
  incompatibleShips: StateFlow<PersistentSet<IncompatibleShip>>,
) {
  val theme = loadFleetTheme(DEFAULT_THEME)
  val dndRootState = state<DnDRoot> { DnDRoot.Idle }
  CompositionLocalProvider(
    localTheme provides theme,
    localResourceReader provides FrontendResourceReader(),
    localAnalytics provides FleetWorkspaceAnalytics(fusApi, WorkspaceId.fromString(supervisorShipId.id)),
    localDnD provides dndRootState,
  ) {
    // Collecting the flows as state means the composition redraws whenever a DockUi method adds or
    // removes an entry.
    val licenseAgreementsState = licenseAgreements.noriaCollectAsState()
    val unverifiedShipsState = unverifiedShips.noriaCollectAsState()
    val incompatibleShipsState = incompatibleShips.noriaCollectAsState()
    val expiredShipsState = expiredShips.noriaCollectAsState()

    // Each pending entry gets its own view, and each view is handed the entry that holds its
    // deferred.
    licenseAgreementsState.value.forEach { licenseAgreement ->
      licenseFlow(licenseAgreement)
    }

    unverifiedShipsState.value.forEach { unverifiedShip ->
      verificationFailedView(unverifiedShip)
    }

    incompatibleShipsState.value.forEach { incompatibleShip ->
      incompatibleShipView(incompatibleShip)
    }

    // All expired ships share a single view, unlike the other kinds. Nothing is drawn while the
    // set is empty.
    if (expiredShipsState.value.isNotEmpty()) {
      expiredShipView(expiredShipsState.value)
    }
  }
}
