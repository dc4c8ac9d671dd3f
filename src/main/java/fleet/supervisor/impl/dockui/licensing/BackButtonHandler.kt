/*
 * Back-button click handler: calls the supplied onBack callback, then writes EXIT into the shared
 * window result cell, so onBack always runs before the result changes.
 */
package fleet.supervisor.impl.dockui.licensing

import fleet.supervisor.impl.dockui.DockWindowResult

import noria.StateCell
import noria.set
import noria.ui.events.HandlerScope

internal class BackButtonHandler(
    private val onBack: () -> Unit,
    private val windowResultCell: StateCell<DockWindowResult>
) : (HandlerScope) -> Unit {
    override fun invoke(scope: HandlerScope) {
        onBack()
        windowResultCell set DockWindowResult.EXIT
    }
}
