/*
 * Holds a KLogger for the join session code in this package.
 */
package fleet.supervisor.impl.welcomescreen.joinsession

import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

private object JoinSession {
    val logger: KLogger = KLoggers.logger<JoinSession>()
}
