// Stand-in for the host: text with styled and annotated ranges.
package androidx.compose.ui.text

class FontWeight(val weight: Int) {
  companion object {
    val Bold = FontWeight(700)
  }
}

enum class TextDecoration { Underline }

data class SpanStyle(val fontWeight: FontWeight? = null, val textDecoration: TextDecoration? = null)

class AnnotatedString(val text: String, val spanStyles: List<Range<SpanStyle>>, val annotations: List<Range<String>>) : CharSequence by text {
  data class Range<T>(val item: T, val start: Int, val end: Int, val tag: String = "")

  override fun toString() = text

  class Builder {
    private val text = StringBuilder()
    private val styles = mutableListOf<Range<SpanStyle>>()
    private val annotations = mutableListOf<Range<String>>()
    private val open = ArrayDeque<() -> Unit>()
    val length: Int get() = text.length

    fun append(text: String) {
      this.text.append(text)
    }

    fun pushStyle(style: SpanStyle) {
      val start = length
      open.addLast { styles.add(Range(style, start, length)) }
    }

    fun pushStringAnnotation(tag: String, annotation: String) {
      val start = length
      open.addLast { annotations.add(Range(annotation, start, length, tag)) }
    }

    /** Ends the style or annotation pushed last. */
    fun pop() = open.removeLast()()

    fun toAnnotatedString() = AnnotatedString(text.toString(), styles.toList(), annotations.toList())
  }
}

fun buildAnnotatedString(builder: AnnotatedString.Builder.() -> Unit): AnnotatedString = AnnotatedString.Builder().apply(builder).toAnnotatedString()
