/*
 * Converts the parsed agreement node tree to an annotated string with nodeToAnnotatedString and
 * shows it as multiline paragraph text in the column scope. The conversion runs in its own nested
 * runtime scope, which is closed before the text is emitted, and the outer scope is closed last.
 */
package fleet.supervisor.impl.dockui.licensing

import androidx.compose.foundation.layout.ColumnScope

import fleet.compose.theme.components.UiText_Uas3SEs
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.supervisor.impl.dockui.licensing.parser.Node
import fleet.supervisor.impl.dockui.licensing.parser.nodeToAnnotatedString

internal class ParagraphContent(private val contentRoot: Node.ParentNode) : (ColumnScope) -> Unit {
    override fun invoke(scope: ColumnScope) {
        noria.impl.Runtime.enterScope(scope, 181)
        val paragraphText = run {
            noria.impl.Runtime.enterScope(scope, 180)
            val nodeToAnnotatedString = nodeToAnnotatedString(scope, contentRoot)
            noria.impl.Runtime.exitScope(scope)
            nodeToAnnotatedString
        }
        scope.UiText_Uas3SEs(
            text = paragraphText,
            style = NoriaParagraphStyle.multiline
        )
        noria.impl.Runtime.exitScope(scope)
    }
}
