// Stand-in for the host: paragraph styles (nothing is laid out, so the name is all one carries).
package fleet.compose.theme.text

class NoriaParagraphStyle private constructor(val name: String) {
  companion object {
    val multiline = NoriaParagraphStyle("multiline")
  }
}
