// Stand-in for the host: paragraph styles (nothing is laid out, so a style carries nothing).
package fleet.compose.theme.text

class NoriaParagraphStyle private constructor() {
  companion object {
    val multiline = NoriaParagraphStyle()
  }
}
