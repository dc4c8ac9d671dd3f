package example

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.byEntityType
import fleet.common.region.RegionSettings
import fleet.dock.api.ShipDescriptor
import fleet.dock.api.ShipVersion
import fleet.kernel.change
import fleet.reporting.fus.api.FusApi
import fleet.supervisor.impl.dockui.withDockUi
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import noria.ui.loop.RenderLoop
import kotlin.test.Test

class DockUiTest {
  @Test
  fun explore() = runBlocking {
    change { byEntityType(Entity::class).forEach { delete(it) } }
    try {
      withDockUi(FusApi { _, _, _ -> }) { dockUi ->
        suspend fun run(c: String) = RenderLoop.command(RenderLoop.runtimes.last(), c)!!
        val answer = async { dockUi.showLicenseAgreement() }
        println(run("show"))
        println(run("open Europe"))
        println(run("show"))
        println(run("click Continue"))
        println(run("show"))
        println(run("click Confirm"))
        println(answer.await())
        val u = async { dockUi.processUnverifiedShipDescriptor(ShipDescriptor(ShipVersion("1.0"))) }
        println(run("show"))
        println(run("click Close"))
        println(u.await())
      }
      println(RegionSettings.default.regionId)
    } finally {
      RegionSettings.default.setRegionId(null)
    }
  }
}
