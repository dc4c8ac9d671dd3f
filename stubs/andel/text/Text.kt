// Stand-in for the host: an editor's text.
package andel.text

class Text private constructor(private val content: String) {
  override fun toString(): String = content

  companion object {
    fun makeText(text: String): Text = Text(text)
  }
}
