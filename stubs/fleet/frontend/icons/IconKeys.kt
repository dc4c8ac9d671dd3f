// Stand-in for the host: the icon keys the sources name.
package fleet.frontend.icons

import noria.model.ThemeKey

private fun icon(name: String) = ThemeKey<String>("icons.$name")

object IconKeys {
  val add = icon("add")
  val arrowLeft = icon("arrowLeft")
  @JvmField
  val ArrowLeft = arrowLeft
  val checkmark = icon("checkmark")
  val close = icon("close")
  val closeSmall = icon("closeSmall")
  val folder = icon("folder")
  val keyboard = icon("keyboard")
  val moreVertical = icon("moreVertical")
  val plugin = icon("plugin")
  val search = icon("search")
  val theme = icon("theme")
  val warningOutline = icon("warningOutline")
  val warningWhite = icon("warningWhite")

  object Vcs {
    val vcs = icon("vcs")
  }

  object Ai {
    val assistant = icon("aiAssistant")
  }
}
