/*
 * Welcome-screen data keys: one carries a ship host entity, the other is derived from whether this
 * process is the supervisor.
 */
package fleet.supervisor.api

import fleet.frontend.isSupervisor
import noria.model.ActionContext
import noria.model.DerivedDataKey
import noria.model.FocusDataKey
import noria.model.UniqueDataKey

object WelcomeScreenDataKeys {
  val shipHost: UniqueDataKey<ShipHostEntity> = UniqueDataKey<ShipHostEntity>("fleet.supervisor/ship-host")
 
  val isSupervisorShip: DerivedDataKey<Unit> = object : DerivedDataKey<Unit>() {
    // Ignores the map and gives one Unit entry with zero weights when isSupervisor() holds;
    // otherwise no entry, so the key is absent.
    override fun getAllWeighted(map: Map<FocusDataKey<*, *>, fleet.util.bifurcan.List<ActionContext.Data<Any?>>>): List<ActionContext.Data<Unit>> =
      if (isSupervisor()) listOf(ActionContext.Data(Unit, 0, 0)) else emptyList()
  }
}
