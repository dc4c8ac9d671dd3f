// Stand-in for the host: a simple editor view as an "Editor" node holding the editor's text.
package noria.ui.components.editor

import andel.editor.SimpleEditor
import androidx.compose.ui.Modifier
import noria.NoriaContext
import noria.StateCell
import noria.openNode

fun NoriaContext.simpleEditorView(state: StateCell<SimpleEditor>, modifier: Modifier = Modifier) {
  openNode("Editor", modifier) { node ->
    val editor = read(state)
    node.text = editor.text.toString()
  }
}
