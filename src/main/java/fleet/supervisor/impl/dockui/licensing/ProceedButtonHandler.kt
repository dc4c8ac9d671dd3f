/*
 * Proceed-button click handler that sets the shared window result cell to PROCEED; unlike the back
 * handler, it runs no extra callback first.
 */
package fleet.supervisor.impl.dockui.licensing

import fleet.supervisor.impl.dockui.DockWindowResult

import noria.StateCell
import noria.set
import noria.ui.events.HandlerScope

internal class ProceedButtonHandler(private val windowResultCell: StateCell<DockWindowResult>) : (HandlerScope) -> Unit {
    override fun invoke(scope: HandlerScope) {
        windowResultCell set DockWindowResult.PROCEED
    }
}
