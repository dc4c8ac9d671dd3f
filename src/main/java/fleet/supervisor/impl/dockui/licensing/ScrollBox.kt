/*
 * Wraps the agreement content in a vertical scroll area whose scrollbar is always shown. It passes
 * the same contentRoot down to ScrollContent, which in turn hands it to ParagraphContent, so one
 * parsed tree feeds the whole chain.
 */
package fleet.supervisor.impl.dockui.licensing

import fleet.supervisor.impl.dockui.licensing.parser.Node

import noria.NoriaContext
import noria.ui.components.ScrollBarVisibility
import noria.ui.components.scroll_eKw1uXw
import noria.ui.core.ScrollDirection

internal class ScrollBox(private val contentRoot: Node.ParentNode) : (NoriaContext) -> Unit {
    override fun invoke(scope: NoriaContext) {
        noria.impl.Runtime.enterScope(scope, 183)
        scope.scroll_eKw1uXw(
            scrollDirection = ScrollDirection.VERTICAL,
            verticalScrollbarVisibility = ScrollBarVisibility.ALWAYS_VISIBLE,
            content = noria.impl.Runtime.closure(
                contentRoot, block = ScrollContent(contentRoot)
            )
        )
        noria.impl.Runtime.exitScope(scope)
    }
}
