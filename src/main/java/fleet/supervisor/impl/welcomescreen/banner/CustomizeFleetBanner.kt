/*
 * Decides whether the "Customize Fleet" welcome banner should appear and draws it. Availability is
 * a Compose State: a feature flag pins it to true, and otherwise it starts false and is filled in
 * on a background dispatcher from the coroutine context's new-user flag and a local-storage
 * marker. Checking that marker also writes it, so a new user sees the banner as available on only
 * one check. The banner itself is a card whose buttons run Fleet actions, with a close button that
 * hands control to the caller's onBannerHide.
 */
package fleet.supervisor.impl.welcomescreen.banner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.surface
import fleet.compose.theme.theme
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.GhostButton
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.dock.api.LocalStorage
import fleet.dock.api.LocalStorageKey
import fleet.dock.api.getString
import fleet.dock.api.putString
import fleet.dock.connectors.IsNewUser
import fleet.frontend.FeatureFlags
import fleet.frontend.icons.IconKeys

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import noria.ClosureContext
import noria.NoriaContext
import noria.model.FleetActionIds
import noria.model.performAction
import noria.ui.core.boundary

// Provides the state telling whether the customize banner is available
@Composable
fun NoriaContext.rememberCustomizeFleetBannerState(): CustomizeFleetBannerState {
  val isBannerAvailable: State<Boolean> = if (FeatureFlags.customizeFleetBannerAlwaysVisible) {
    // The banner is always shown when the flag is set
    remember(Unit) { mutableStateOf(true) }
  } else {
    // Starts at false, so the banner stays hidden until the background check finishes.
    produceState(false) {
      withContext(Dispatchers.Default) {
        // The && short-circuits, so wasBannerShown, which writes the marker, runs only for new
        // users.
        value = isNewUser() && !wasBannerShown()
      }
    }
  }

  // Keyed on Unit, so the wrapper keeps the State object from the first composition; later updates
  // come through that State's value.
  return remember(Unit) {
    CustomizeFleetBannerState(isAvailable = isBannerAvailable)
  }
}

@Composable
fun NoriaContext.CustomizeFleetBanner(
  modifier: Modifier = Modifier,
  onBannerHide: ClosureContext.() -> Unit
) = boundary {
  Box {
    // Every card style, including padding and intrinsic height, goes on the outer Row, while the
    // Box only hosts the overlaid close button.
    val bannerModifier = modifier
      .fillMaxWidth()
      .surface(
        theme[ThemeKeys.bannerBackgroundInfo],
        1.dp,
        theme[ThemeKeys.bannerBorderInfo],
        cornerShape
      )
      .padding(24.dp)
      .height(IntrinsicSize.Max)

    Row(bannerModifier) {
      Column(
        Modifier.height(IntrinsicSize.Max),
      ) {
        UiText(
          text = "Customize Fleet",
          style = TextStyleKeys.header3Bold,
        )
        Spacer(Modifier.height(6.dp))

        UiText(
          text = "These settings are available under the Settings icon in the top right corner",
          color = theme[ThemeKeys.textSecondary],
          style = TextStyleKeys.default,
          paragraphStyle = NoriaParagraphStyle.multiline,
        )

        Spacer(Modifier.height(16.dp))

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          Button(
            text = "Themes",
            icon = IconKeys.theme,
            onClick = { actionContext.performAction(FleetActionIds.ShowGotoThemePanel.id) },
          )
          Button(
            text = "Keymaps",
            icon = IconKeys.keyboard,
            onClick = { actionContext.performAction(FleetActionIds.ShowGotoKeymapPanel.id) },
          )
          Button(
            text = "Plugins",
            icon = IconKeys.plugin,
            onClick = { actionContext.performAction(FleetActionIds.Plugins.id) },
          )
        }
      }
    }

    // Placed after the Row in the Box, so it is drawn on top at the card's top-right corner.
    GhostButton(
      icon = IconKeys.close,
      modifier = Modifier
        .align(Alignment.TopEnd)
        .padding(top = 20.dp, end = 16.dp),
      onClick = onBannerHide
    )
  }
}

/**
 * With no IsNewUser element in the context, the user counts as not new.
 */
private fun CoroutineScope.isNewUser(): Boolean =
  coroutineContext[IsNewUser]?.value ?: false

/**
 * Has a side effect: the first read that finds false stores true. On fresh storage it returns
 * false and writes the marker, and every later call returns true. Without LocalStorage it returns
 * true, so the banner is not offered.
 */
private fun CoroutineScope.wasBannerShown(): Boolean {
  val localStorage = coroutineContext[LocalStorage]
  val result = localStorage?.wasCustomizeFleetBannerShown() ?: true
  if (!result) {
    localStorage?.setCustomizeFleetBannerShown()
  }
  return result
}

private fun LocalStorage.setCustomizeFleetBannerShown() {
  // Stores the JSON encoding of true, which the reader below decodes.
  putString(WasCustomizeFleetBannerShown, Json.encodeToString(true))
}

/**
 * A missing key counts as "not shown".
 */
private fun LocalStorage.wasCustomizeFleetBannerShown(): Boolean =
  getString(WasCustomizeFleetBannerShown)?.let { Json.decodeFromString<Boolean>(it) } ?: false

private val WasCustomizeFleetBannerShown =
  LocalStorageKey("welcome-screen.customize-fleet-banner-shown", "0")

private val cornerShape = RoundedCornerShape(8.dp)
