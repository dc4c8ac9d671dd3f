// Stand-in for the host: HTML content as an "Html" node holding its plain text, with one clickable "Link" node per
// anchor; a click hands the link to the hyperlink handler.
package noria.ui.components.awt

import androidx.compose.ui.Modifier
import fleet.compose.theme.ActionContextCollector
import noria.NoriaContext
import noria.openNode
import noria.ui.core.Initiator
import noria.ui.events.HandlerScope

class Hyperlink(val url: String, val text: String)

private val anchor = Regex("<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))

private fun plainText(html: String) = html.replace(Regex("<[^>]*>"), " ").replace(Regex("\\s+"), " ").trim()

fun NoriaContext.html_2iIESr4(html: String, styleSheet: String? = null, modifier: Modifier = Modifier, onHyperlinkUpdate: HandlerScope.(Hyperlink) -> Unit) {
  openNode("Html", modifier) { node ->
    node.text = plainText(html)
    anchor.findAll(html).forEach { match ->
      openNode("Link") { link ->
        val hyperlink = Hyperlink(match.groupValues[1], plainText(match.groupValues[2]))
        link.text = hyperlink.text
        link.onClick = { HandlerScope(ActionContextCollector(link), Initiator.MouseEvent).onHyperlinkUpdate(hyperlink) }
      }
    }
  }
}
