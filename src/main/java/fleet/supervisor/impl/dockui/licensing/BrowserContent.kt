/*
 * Renders the statistics reporting notice as HTML styled by htmlStyleSheet, and routes hyperlink
 * events to a HyperlinkHandler that opens the link through the window manager.
 */
package fleet.supervisor.impl.dockui.licensing

import noria.NoriaContext
import noria.ui.components.awt.html_2iIESr4
import noria.windowManagement.api.WindowManager

internal class BrowserContent(
    private val statisticsReportingNotice: String,
    private val windowManager: WindowManager
) : (NoriaContext) -> Unit {
    override fun invoke(scope: NoriaContext) {
        // Each enterScope is matched by an exitScope before the method returns, with a nested pair
        // around the stylesheet lookup.
        noria.impl.Runtime.enterScope(scope, 188)
        scope.html_2iIESr4(
            html = statisticsReportingNotice,
            styleSheet = run {
                noria.impl.Runtime.enterScope(scope, 187)
                val htmlStyleSheet = htmlStyleSheet(scope)
                noria.impl.Runtime.exitScope(scope)
                htmlStyleSheet
            },
            onHyperlinkUpdate = noria.impl.Runtime.closure(
                windowManager, block = HyperlinkHandler(windowManager)
            )
        )
        noria.impl.Runtime.exitScope(scope)
    }
}
