// Stand-in for the host: text with styles and annotations (they are accepted and dropped: nothing reads them).
package androidx.compose.ui.text

class FontWeight {
  companion object {
    val Bold = FontWeight()
  }
}

enum class TextDecoration { Underline }

data class SpanStyle(val fontWeight: FontWeight? = null, val textDecoration: TextDecoration? = null)

class AnnotatedString(val text: String) : CharSequence by text {
  override fun toString() = text

  class Builder {
    private val text = StringBuilder()
    val length: Int get() = text.length

    fun append(text: String) {
      this.text.append(text)
    }

    fun pushStyle(style: SpanStyle) {}

    fun pushStringAnnotation(tag: String, annotation: String) {}

    /** Ends the style or annotation pushed last. */
    fun pop() {}

    fun toAnnotatedString() = AnnotatedString(text.toString())
  }
}

fun buildAnnotatedString(builder: AnnotatedString.Builder.() -> Unit): AnnotatedString = AnnotatedString.Builder().apply(builder).toAnnotatedString()
