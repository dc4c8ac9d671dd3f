/*
 * Provides shared layout pieces for a welcome screen: a vertically spaced detail column, a
 * fixed-height title row, a list wrapper with a header, and two banner boxes that differ only in
 * theme colors. Each piece takes a caller modifier and a content lambda and forwards both into a
 * Compose Box, Column or the noria listView.
 */
package fleet.supervisor.api.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.theme
import fleet.compose.theme.surface
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.keys.ThemeKeys

import noria.NoriaContext
import noria.ui.components.list.ListModel
import noria.ui.components.list.listView
import noria.ui.core.boundary

/**
 * Gap placed between every pair of children in WelcomeScreenDetailView through
 * Arrangement.spacedBy.
 */
val WelcomeScreenDetailSpacing = 24.dp

@Composable
fun NoriaContext.WelcomeScreenDetailView(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
  boundary {
    Column(
      verticalArrangement = Arrangement.spacedBy(WelcomeScreenDetailSpacing),
      content = { content() },
      modifier = modifier.fillMaxWidth()
    )
  }
}

@Composable
fun NoriaContext.WelcomeScreenDetailTitle(
  modifier: Modifier = Modifier,
  content: @Composable BoxScope.() -> Unit
) {
  // The 28dp height fixes the row size, and wrapContentHeight then lets shorter content sit
  // vertically centered inside it.
  Box(
    contentAlignment = Alignment.CenterStart,
    propagateMinConstraints = true,
    content = { content() },
    modifier = modifier
      .height(28.dp)
      .wrapContentHeight(Alignment.CenterVertically)
  )
}

@Composable
fun <T> NoriaContext.WelcomeScreenListContent(
  listModel: ListModel<T>,
  modifier: Modifier = Modifier,
  headerContent: @Composable NoriaContext.() -> Unit
) {
  boundary {
    // fillMaxWidth is passed as true, so the list takes the full available width whatever modifier
    // the caller supplies.
    listView(
      model = listModel,
      modifier = modifier,
      headerContent = { headerContent() },
      fillMaxWidth = true
    )
  }
}

@Composable
fun NoriaContext.WelcomeScreenInfoBannerContainer(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
  boundary {
    // surface comes before padding in the chain, so the 8dp inset lies inside the background and
    // border rather than outside them.
    Box(
      propagateMinConstraints = true,
      modifier = modifier.surface(
        backgroundColor = theme[ThemeKeys.bannerBackgroundPrimary],
        border = BorderStroke(Thickness.regular, theme[ThemeKeys.bannerBorderPrimary]),
        shape = RoundedCornerShape(6.dp)
      ).padding(8.dp),
      content = { content() }
    )
  }
}

@Composable
fun NoriaContext.WelcomeScreenFailureBannerContainer(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
  boundary {
    // Same layout as the info banner, but the background and border use the dangerous banner theme
    // keys.
    Box(
      propagateMinConstraints = true,
      modifier = modifier.surface(
        backgroundColor = theme[ThemeKeys.bannerBackgroundDangerous],
        border = BorderStroke(Thickness.regular, theme[ThemeKeys.bannerBorderDangerous]),
        shape = RoundedCornerShape(6.dp)
      ).padding(8.dp),
      content = { content() }
    )
  }
}
