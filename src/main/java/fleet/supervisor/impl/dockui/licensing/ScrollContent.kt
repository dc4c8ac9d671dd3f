/*
 * Lays out the agreement paragraph in a column with 8 dp of end padding and hands the parsed node
 * tree to ParagraphContent for rendering.
 */
package fleet.supervisor.impl.dockui.licensing

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding_qDBjuR0
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.supervisor.impl.dockui.licensing.parser.Node

import noria.NoriaContext

internal class ScrollContent(private val contentRoot: Node.ParentNode) : (NoriaContext) -> Unit {
    override fun invoke(scope: NoriaContext) {
        noria.impl.Runtime.enterScope(scope, 182)
        scope.Column(
            modifier = Modifier.padding_qDBjuR0(end = 8.dp),
            content = noria.impl.Runtime.closure(
                contentRoot, block = ParagraphContent(contentRoot)
            )
        )
        noria.impl.Runtime.exitScope(scope)
    }
}
