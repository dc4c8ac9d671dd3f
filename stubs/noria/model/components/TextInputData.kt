// Stand-in for the host: the state of a text input (its text and whether its editor takes input).
package noria.model.components

data class TextInputData(val content: String = "", val editor: TextEditorData = TextEditorData()) {
  fun clear(): TextInputData = copy(content = "")
  fun typeIn(text: String): TextInputData = copy(content = content + text)
}

data class TextEditorData(val enabled: Boolean = true)
