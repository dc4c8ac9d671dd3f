// Stand-in for the host: a web link as a clickable "Link" node; a click asks the window manager to open the URL.
package noria.ui.text

import androidx.compose.ui.Modifier
import noria.NoriaContext
import noria.openNode
import noria.windowManagement.extensions.openUrl
import noria.windowManagement.extensions.windowManager

fun NoriaContext.WebLink(url: String, text: String, modifier: Modifier = Modifier) {
  openNode("Link", modifier) { node ->
    node.text = text
    node.onClick = { windowManager().openUrl(url) }
  }
}
