/*
 * Declares a database entity that ties one window to the reason its workspace was opened and a
 * count of running ships.
 */
package fleet.supervisor.impl.ship

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique

import fleet.dock.connectors.LocalWorkspaceParams
import fleet.frontend.layout.WindowEntity

interface WelcomeScreenStartupTracingEntity : LegacyEntity {
  @Unique
  @CascadeDeleteBy
  var window: WindowEntity
  var openReason: LocalWorkspaceParams.ShipStartReason
  var runningShipsCount: Int
}
