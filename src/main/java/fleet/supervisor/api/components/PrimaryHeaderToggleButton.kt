/*
 * Renders a header toggle as a tile button with an optional themed icon above a text label. The
 * public function wraps TileButton and picks its colors from PrimaryHeaderToggleButtons by the
 * selected flag. Clicks go to the caller with a HandlerScope built on an action context collector
 * that is also attached to the button's modifier. ButtonContent stacks the icon slot over the
 * label.
 */
package fleet.supervisor.api.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.actionContextCollector
import fleet.compose.theme.LocalContentColor
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.getDefaultIconSize
import fleet.compose.theme.components.button.TileButton

import noria.NoriaContext
import noria.model.ThemeKey
import noria.ui.core.boundary
import noria.ui.core.Initiator
import noria.ui.events.HandlerScope

@Composable
fun NoriaContext.PrimaryHeaderToggleButton(
    icon: ThemeKey<String>?,
    text: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: (HandlerScope) -> Unit,
) = boundary {
    // Collects the action context that is handed to the click handler
    val actionContextCollector = remember { ActionContextCollector() }

    // One remembered collector is both attached through the modifier and passed into HandlerScope,
    // so the handler gets the context gathered at this button. Every click is reported as
    // Initiator.MouseEvent.
    TileButton(
        onClick = { onClick(HandlerScope(actionContextCollector, Initiator.MouseEvent)) },
        modifier = modifier.actionContextCollector(actionContextCollector),
        enabled = enabled,
        colors = with(PrimaryHeaderToggleButtons) { buttonColors(selected) },
        thickness = Thickness.Regular,
    ) {
        ButtonContent(icon, text, Modifier.weight(1f))
    }
}

@Composable
private fun NoriaContext.ButtonContent(
    icon: ThemeKey<String>?,
    text: String,
    modifier: Modifier = Modifier
) = boundary {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The box reserves an icon-sized slot even when icon is null, so the label sits at the
        // same offset either way. propagateMinConstraints stretches the icon to at least that
        // size.
        Box(modifier = Modifier.size(getDefaultIconSize()), propagateMinConstraints = true) {
            if (icon != null) {
                Icon(
                    icon,
                    size = getDefaultIconSize(),
                    colorModifier = mapOf("icon" to LocalContentColor.current)
                )
            }
        }
        // Icon tint and label both read LocalContentColor, so they always share one color.
        UiText(text, color = LocalContentColor.current)
    }
}
