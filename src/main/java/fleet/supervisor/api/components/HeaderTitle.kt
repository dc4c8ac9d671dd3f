/*
 * Two header text composables in a shared style: a bold title and a secondary-colored multiline
 * subtitle. Each one sits inside its own boundary and takes an optional modifier.
 */
package fleet.supervisor.api.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.ui.core.boundary

@Composable
fun NoriaContext.HeaderTitle(text: String, modifier: Modifier = Modifier) {
  boundary {
    UiText(
      text,
      style = TextStyleKeys.header2Bold,
      modifier = modifier
    )
  }
}

@Composable
fun NoriaContext.HeaderSubtitle(text: String, modifier: Modifier = Modifier) {
  // Unlike the title, the color here is read from the theme's textSecondary key.
  boundary {
    UiText(
      text,
      color = theme[ThemeKeys.textSecondary],
      style = TextStyleKeys.defaultMultiline,
      modifier = modifier
    )
  }
}
