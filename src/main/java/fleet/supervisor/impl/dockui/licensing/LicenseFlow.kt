/*
 * Runs the licensing dialog as a small state machine inside a Noria composable. It first loads the
 * saved region, then shows the region-choice or agreement screen according to a LicenseCommand
 * state. Choosing a region leads to the agreement, and confirming the agreement saves the region.
 * Finally the flow completes the LicenceAgreement's deferred with EXIT or PROCEED.
 */
package fleet.supervisor.impl.dockui.licensing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import fleet.common.region.getRegionSettings
import fleet.dock.connectors.region.Region
import fleet.dock.connectors.region.Regions
import fleet.supervisor.impl.dockui.DockWindowResult
import kotlinx.coroutines.CompletableDeferred
import kotlin.coroutines.coroutineContext
import noria.NoriaContext
import noria.remember

@Composable
fun NoriaContext.licenseFlow(licenceAgreement: LicenceAgreement) {
  // Starts as null and is filled asynchronously, so nothing is rendered until the lookup returns;
  // notSet is non-null, so the flow still proceeds.
  val detectedRegion = produceState<Region?>(null) {
    value = getRegionFromPreferences()
  }.value

  if (detectedRegion != null) {

    val regionState = remember { mutableStateOf(detectedRegion) }
    // With no saved region the flow starts at region choice; with a saved region it goes straight
    // to the agreement.
    val commandState = remember { mutableStateOf(if (detectedRegion == Regions.notSet) LicenseCommand.CHOOSE_REGION else LicenseCommand.ACCEPT_LICENSE_AGREEMENT) }
    // Holds the screen to go back to; it stays null when the flow began at the agreement, which
    // makes the close button Exit instead of Back.
    val prevCommandState = remember { mutableStateOf<LicenseCommand?>(null) }
    when (commandState.value) {
      LicenseCommand.CHOOSE_REGION -> {
        chooseYourRegion(regionState.value,
                         onClose = {
                           commandState.value = LicenseCommand.ABORT_FLOW
                         },
                         onConfirm = {

                           regionState.value = it
                           prevCommandState.value = LicenseCommand.CHOOSE_REGION
                           commandState.value = LicenseCommand.ACCEPT_LICENSE_AGREEMENT
                         })
      }
      LicenseCommand.ACCEPT_LICENSE_AGREEMENT -> {

        val prevCommand = prevCommandState.value

        licenseAgreement(
          openCooperationAgreement = regionState.value == Regions.china,
          actionOnNext = "Confirm" to {
            // The region id is persisted only on confirmation, before the flow is marked complete.
            coroutineContext.getRegionSettings().setRegionId(regionState.value.externalId)
            commandState.value = LicenseCommand.COMPLETE_FLOW
          },
          actionOnClose = if (prevCommand != null) {
            "Back" to {
              commandState.value = prevCommand
            }
          }
          else {
            "Exit" to {
              commandState.value = LicenseCommand.ABORT_FLOW
            }
          },
          onCloseWindow = {
            commandState.value = LicenseCommand.ABORT_FLOW
          }
        )
      }
      LicenseCommand.ABORT_FLOW -> {
        // This runs on every recomposition in this state; after the first call,
        // CompletableDeferred.complete returns false and changes nothing.
        licenceAgreement.deferred.complete(DockWindowResult.EXIT)
      }
      LicenseCommand.COMPLETE_FLOW -> {
        licenceAgreement.deferred.complete(DockWindowResult.PROCEED)
      }
    }
  }
}

class LicenceAgreement(val deferred: CompletableDeferred<DockWindowResult>)

enum class LicenseCommand { CHOOSE_REGION, ACCEPT_LICENSE_AGREEMENT, ABORT_FLOW, COMPLETE_FLOW }

/** The saved region, or [Regions.notSet] while none (or an unknown one) is saved. */
internal suspend fun getRegionFromPreferences(): Region {
  val regionId = coroutineContext.getRegionSettings().regionId
  // An unknown or missing id maps to notSet, which sends the flow to region choice.
  return Regions.all.firstOrNull { it.externalId == regionId } ?: Regions.notSet
}
