/*
 * Draws a dismissible banner inviting users to take part in user research.
 * rememberRecruitBannerState keeps one RecruitBannerState across recompositions and hands it out
 * only while isVisible() holds. RecruitBannerContent checks again and draws RecruitBanner. The
 * banner's close button calls setHidden on the same state that both checks read.
 */
package fleet.supervisor.impl.welcomescreen.banner

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.surface
import fleet.compose.theme.theme
import fleet.compose.theme.components.GhostButton
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.frontend.icons.IconKeys

import noria.NoriaContext
import noria.ui.core.boundary

/**
 * The recruit banner's state while it is to be shown (its feature flag on and not closed), else
 * null.
 */
@Composable
fun NoriaContext.rememberRecruitBannerState(): RecruitBannerState? {
  // remember(Unit) keeps this instance for as long as the caller stays composed, so a hide set on
  // it persists across recompositions.
  val state = remember(Unit) { RecruitBannerState(isAvailable = mutableStateOf(true)) }
  return state.takeIf { it.isVisible() }
}

@Composable
fun NoriaContext.RecruitBannerContent(state: RecruitBannerState) {
  // This is checked again here, so a caller still holding the state draws nothing once it is
  // hidden.
  if (state.isVisible()) {
    RecruitBanner(state)
  }
}

@Composable
fun NoriaContext.RecruitBanner(state: RecruitBannerState, modifier: Modifier = Modifier) = boundary {
  // The Box stacks the close button over the card. The caller's modifier applies only to the card
  // Column.
  Box {
    Column(
      modifier
        .fillMaxWidth()
        .surface(theme[ThemeKeys.bannerBackgroundInfo], 1.dp, theme[ThemeKeys.bannerBorderInfo], RoundedCornerShape(8.dp))
        .padding(24.dp),
    ) {
      UiText(
        text = "Help us improve",
        style = TextStyleKeys.header3Bold,
      )
      Spacer(Modifier.height(6.dp))
      UiText(
        text = "We are looking for users to take part in our user research",
        color = theme[ThemeKeys.textSecondary],
        style = TextStyleKeys.default,
        paragraphStyle = NoriaParagraphStyle.multiline,
      )
    }
    // TopEnd alignment with this padding sets the button inside the card's top right corner.
    GhostButton(
      icon = IconKeys.close,
      modifier = Modifier
        .align(Alignment.TopEnd)
        .padding(top = 20.dp, end = 16.dp),
      onClick = { state.setHidden() }
    )
  }
}
