// Stand-in for the host: text inputs. A "TextInput" node shows the content (or the placeholder in brackets);
// text typed into it is appended to the model's state cell, which re-renders.
package noria.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Modifier
import noria.NoriaContext
import noria.StateCell
import noria.model.CommonDataKeys
import noria.model.components.TextInputData
import noria.openNode

fun createTextInputData(): TextInputData = TextInputData()

class TextInputModel(val state: StateCell<TextInputData>, val onEdit: () -> Unit)

fun textInputModel(state: StateCell<TextInputData>, onEdit: () -> Unit = {}): TextInputModel = TextInputModel(state, onEdit)

data class TextInputStyle(val padding: PaddingValues = PaddingValues(), val error: Boolean = false)

fun largeTextInputStyle(): TextInputStyle = TextInputStyle()
fun largeErrorTextInputStyle(): TextInputStyle = TextInputStyle(error = true)
fun borderlessTransparentTextInputStyle(): TextInputStyle = TextInputStyle()

fun NoriaContext.textInput(
  textInputModel: TextInputModel,
  modifier: Modifier = Modifier,
  placeholder: String? = null,
  leadingContent: NoriaContext.() -> Unit = {},
  trailingContent: NoriaContext.() -> Unit = {},
  style: TextInputStyle = largeTextInputStyle(),
) {
  openNode("TextInput", modifier) { node ->
    val data = read(textInputModel.state)
    node.text = data.content.ifEmpty { placeholder?.let { "[$it]" } ?: "" }
    node.enabled = data.editor.enabled
    node.error = style.error
    node.data[CommonDataKeys.editorModel] = textInputModel
    if (node.enabled) {
      node.onType = { typed ->
        textInputModel.state.update { it.typeIn(typed) }
        textInputModel.onEdit()
      }
    }
    leadingContent()
    trailingContent()
  }
}

fun NoriaContext.textInput(model: TextInputModel, modifier: Modifier = Modifier, style: TextInputStyle = largeTextInputStyle()) =
  textInput(textInputModel = model, modifier = modifier, style = style)
