/*
 * Builds welcome-screen list entries with Compose under a NoriaContext receiver: one composable
 * arranges caller-supplied title, trailing and subtitle slots, and two others render text for
 * those slots. Each wraps its content in boundary.
 */
package fleet.supervisor.api.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys

import noria.NoriaContext
import noria.ui.core.boundary

@Composable
fun NoriaContext.WelcomeScreenListItemView(
    title: @Composable RowScope.() -> Unit,
    subtitle: @Composable ColumnScope.() -> Unit,
    modifier: Modifier = Modifier,
    more: @Composable RowScope.() -> Unit,
) {
    boundary {
        // The caller's modifier applies to the whole item. The title row and the subtitle below it
        // are 6 dp apart.
        Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                title()
                // more follows the title in the same row, sharing its vertical centring and 6 dp
                // gap.
                more()
            }
            subtitle()
        }
    }
}

@Composable
fun NoriaContext.WelcomeScreenListItemTitleView(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    boundary {
        // Unlike the subtitle view, the title sets the bold default text style.
        UiText(
            text,
            color = color,
            textStyle = TextStyleKeys.defaultBold,
            modifier = modifier
        )
    }
}

@Composable
fun NoriaContext.WelcomeScreenListItemSubtitleView(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    boundary {
        UiText(
            text,
            color = color,
            modifier = modifier,
        )
    }
}
