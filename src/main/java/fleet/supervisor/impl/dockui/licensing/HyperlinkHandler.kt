/*
 * Hyperlink event handler that opens the clicked link's URL through the window manager, as wired
 * up for the HTML notice in BrowserContent.
 */
package fleet.supervisor.impl.dockui.licensing

import noria.ui.components.awt.Hyperlink
import noria.ui.events.HandlerScope
import noria.windowManagement.api.WindowManager
import noria.windowManagement.extensions.openUrl

internal class HyperlinkHandler(private val windowManager: WindowManager) : (HandlerScope, Hyperlink) -> Unit {
    override fun invoke(scope: HandlerScope, link: Hyperlink) {
        windowManager.openUrl(link.url)
    }
}
