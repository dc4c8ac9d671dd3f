/*
 * Derives a remote host's connection state from its entities and draws that state as a small
 * status glyph or inside titled banners. The hostStatus extension checks for a failure record,
 * then the connection entity, and maps them to a HostStatus. The glyph composables turn that value
 * into a filled circle, an outlined circle or a triangle drawn by a private Shape. The banner
 * composables put a title slot above caller-supplied detail content inside a welcome-screen
 * container, and the title composables fill that slot with an icon or spinner followed by text.
 */
package fleet.supervisor.api.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.entity

import fleet.compose.theme.components.Spinner
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buttonStyle
import fleet.compose.theme.components.getDefaultIconSize
import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.icons.IconKeys
import fleet.supervisor.api.HostConnectionStatus
import fleet.supervisor.api.ShipHostEntity
import fleet.supervisor.impl.ship.ShipHostFailureEntity

import noria.NoriaContext
import noria.ui.core.boundary

@Composable
fun NoriaContext.HostStatusView(status: HostStatus, modifier: Modifier = Modifier) = boundary {
    val iconSize = getDefaultIconSize()
    // The outer box takes the default icon size and centers the 7dp dot, so the glyph lines up
    // with neighbouring icons.
    Box(modifier.size(iconSize), Alignment.Center) {
        when (status) {
            HostStatus.Connected -> Spacer(Modifier.size(7.dp).background(getTheme()[ThemeKeys.remoteHostStatusLabelBackgroundConnected], CircleShape))
            // Disconnected and Connecting draw the same outlined circle, so this glyph cannot tell
            // them apart.
            HostStatus.Disconnected, HostStatus.Connecting -> Spacer(Modifier.size(7.dp).border(Thickness.regular, getTheme()[ThemeKeys.remoteHostStatusLabelBackgroundDisconnected], CircleShape))
            HostStatus.Failed -> Spacer(Modifier.size(7.dp).background(getTheme()[ThemeKeys.remoteHostStatusLabelBackgroundFailed], TriangleShape))
        }
    }

}

@Composable
fun NoriaContext.LargeHostStatusView(status: HostStatus, modifier: Modifier = Modifier) = boundary {
    val iconSize = getDefaultIconSize()
    Box(modifier.size(iconSize), Alignment.Center) {
        when (status) {
            HostStatus.Connected -> Spacer(Modifier.size(9.dp).background(getTheme()[ThemeKeys.remoteHostStatusLabelBackgroundConnected], CircleShape))
            HostStatus.Disconnected, HostStatus.Connecting -> Spacer(Modifier.size(9.dp).border(Thickness.regular, getTheme()[ThemeKeys.remoteHostStatusLabelBackgroundDisconnected], CircleShape))
            HostStatus.Failed -> Spacer(Modifier.size(9.dp).background(getTheme()[ThemeKeys.remoteHostStatusLabelBackgroundFailed], TriangleShape))
        }
    }

}

val ShipHostEntity.hostStatus: HostStatus
    get() = if (entity(ShipHostFailureEntity.host, this) == null) {
        connection?.let {
            // With a connection present, only the Ready status gives Connected, and every other
            // status gives Connecting whether or not shipsHost is set.
            when {
                it.status == HostConnectionStatus.Ready -> {
                    HostStatus.Connected
                }
                it.shipsHost == null -> {
                    HostStatus.Connecting
                }
                else -> {
                    HostStatus.Connecting
                }
            }
        } ?: HostStatus.Disconnected
    } else HostStatus.Failed

/**
 * Ignores failure records, so a host whose status is Failed but which has no connection still
 * reports true.
 */
val ShipHostEntity.canBeConnected: Boolean get() = connection == null

@Composable
fun NoriaContext.HostFailureView(
  detailContent: @Composable ColumnScope.() -> Unit,
  modifier: Modifier = Modifier,
  title: @Composable BoxScope.() -> Unit,
) = boundary {
  WelcomeScreenFailureBannerContainer(modifier = modifier, content = {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
      // The title row's height comes from the button style, which keeps titles the same height as
      // a button beside them.
      Box(modifier = Modifier
        .padding(horizontal = 8.dp)
        .height(buttonStyle().decorations.height), contentAlignment = Alignment.CenterStart) {
        title()
      }
      detailContent()
    }
  })
}

// Triangle path in unit coordinates, shifted left by one width and scaled to the requested size
private val TriangleShape = object : Shape {
  // Builds the triangle in a fixed coordinate space and maps it to the requested size with a
  // matrix, so one path serves both the 7dp and 9dp glyphs.
  override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
    val path = Path().apply {
      moveTo(1.36105f, 0.0799059f)
      cubicTo(1.41457f, -0.017809f, 1.55436f, -0.0193862f, 1.61007f, 0.0770966f)
      lineTo(2.01917f, 0.785688f)
      cubicTo(2.07416f, 0.880926f, 2.00543f, 0.999974f, 1.89546f, 0.999974f)
      lineTo(1.09829f, 0.999974f)
      cubicTo(0.989747f, 0.999974f, 0.920855f, 0.883699f, 0.972993f, 0.788497f)
      lineTo(1.36105f, 0.0799059f)
      close()
    }
    val matrix = Matrix()
    matrix.translate(-size.width)
    matrix.scale(size.width, size.height)
    path.transform(matrix)
    return Outline.Generic(path)
  }
}

@Composable
fun NoriaContext.HostFailureTitle(
  text: String,
  modifier: Modifier = Modifier,
) = boundary {
  Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
    // The "icon" colour key is mapped to the primary text colour, so the warning icon takes on the
    // text colour.
    Icon(IconKeys.warningWhite, colors = mapOf("icon" to getTheme()[ThemeKeys.textPrimary]))
    UiText(text)
  }
}

@Composable
fun NoriaContext.HostInfoView(detailContent: @Composable ColumnScope.() -> Unit = {},
                              modifier: Modifier = Modifier,
                              title: @Composable BoxScope.() -> Unit,
) = boundary {
  // Same layout as HostFailureView but in the info container, and detailContent defaults to empty,
  // so a title-only banner is allowed.
  WelcomeScreenInfoBannerContainer(modifier = modifier, content = {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
      Box(modifier = Modifier
        .padding(horizontal = 8.dp)
        .height(buttonStyle().decorations.height), contentAlignment = Alignment.CenterStart) {
        title()
      }
      detailContent()
    }
  })
}

@Composable
fun NoriaContext.HostDisconnectTitle(
  text: String,
  modifier: Modifier = Modifier,
) = boundary {
  Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
    // Uses the outline warning icon, unlike the filled white one in HostFailureTitle.
    Icon(IconKeys.warningOutline, colors = mapOf("icon" to getTheme()[ThemeKeys.textPrimary]))
    UiText(text)
  }
}

@Composable
fun NoriaContext.HostConnectingTitle(
  text: String,
  modifier: Modifier = Modifier,
) = boundary {
  Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
    // A spinner takes the place of the icon while the host is connecting; the 6dp spacing matches
    // the other title rows.
    Spinner()
    UiText(text)
  }
}
