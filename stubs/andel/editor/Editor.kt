// Stand-in for the host: a simple editor's state: its text and whether it can be edited.
package andel.editor

import andel.text.Text

data class SimpleEditor(val text: Text, val editable: Boolean)

fun simpleEditor(text: Text, editable: Boolean = true): SimpleEditor = SimpleEditor(text, editable)
