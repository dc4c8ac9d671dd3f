/*
 * Provides a single shared logger named after the WithSupervisorShip object.
 */
package fleet.supervisor.impl.ship

import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

internal object WithSupervisorShip {
  val logger: KLogger = KLoggers.logger(WithSupervisorShip::class)
}
