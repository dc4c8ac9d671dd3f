/*
 * Builds the rows of the welcome-screen sidebar as list items. KeyListItem and HostListItem wrap a
 * WelcomeScreenItemKey in a ListItem whose render lambda draws either an icon-and-label row or a
 * host row with its status. Both row views share the same 24x10dp padding, a fill with 6dp rounded
 * corners, and colors taken from itemCellColors(opts). Two fixed entries, a spacer and a
 * "COLLABORATION" header, use their own custom keys. HostListItem returns null when the host's
 * supervisor cannot be resolved, so callers must handle a missing row.
 */
package fleet.supervisor.impl.welcomescreen.sidebar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.lookupOne

import fleet.compose.theme.theme
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.defaultIconSize
import fleet.compose.theme.components.itemCellColors
import fleet.compose.theme.keys.ThemeKeys
import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.supervisor.api.ShipHostEntity
import fleet.supervisor.api.WelcomeScreenItemExtensionEntity
import fleet.supervisor.api.components.HostStatus
import fleet.supervisor.api.components.HostStatusView
import fleet.supervisor.api.components.hostStatus
import fleet.supervisor.impl.ship.ShipHostSupervisorEntity
import fleet.supervisor.impl.welcomescreen.host.toWelcomeScreenItemKey

import noria.NoriaContext
import noria.memo
import noria.model.ThemeKey
import noria.ui.components.list.ListItem
import noria.ui.core.boundary

@Composable
fun NoriaContext.SideBarItemView(icon: ThemeKey<String>?,
                                        text: String,
                                        opts: ItemOpts,
                                        modifier : Modifier = Modifier) {
    boundary {
        val colors = itemCellColors(opts)
        Row(modifier.background(colors.fill, RoundedCornerShape(6.dp))
                .padding(horizontal = 24.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // The box keeps the icon's size even when icon is null, so labels in rows with and
            // without icons start at the same x position.
            Box(Modifier.size(defaultIconSize)) {
                if(icon != null) {
                    Icon(icon, defaultIconSize, Modifier, mapOf("icon" to colors.text))
                }
            }
            // Weight 1f lets the label take all the width left after the icon slot and the 6dp
            // gap.
            UiText(text, colors.text, modifier = Modifier.weight(1f))
        }
    }
}

@Composable
fun NoriaContext.SideBarHostItemView(status: HostStatus,
                                     text: String,
                                     opts: ItemOpts,
                                     modifier : Modifier = Modifier) {
    boundary {
        val colors = itemCellColors(opts)
        Row(modifier.background(colors.fill, RoundedCornerShape(6.dp))
                .padding(horizontal = 24.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // The host status takes the place of the icon slot used in SideBarItemView.
            HostStatusView(status)
            boundary {
                UiText(text, colors.text, modifier = Modifier.weight(1f))
            }
        }
    }
}

@Composable
fun NoriaContext.SideBarSectionHeaderView(text: String,
                                          modifier : Modifier = Modifier) {
    // Uses the same padding as the item rows so header text lines up with their content, but in
    // the theme's secondary text color and pinned to the start edge.
    UiText(text, theme[ThemeKeys.textSecondary],
        modifier = modifier
            .wrapContentWidth(Alignment.Start)
            .padding(horizontal = 24.dp, vertical = 10.dp))
}

/**
 * The same key serves as all three ListItem arguments. The label and icon come from the extension
 * entity registered for this key; if none is found, they fall back to key.defaultName and
 * key.iconKey wrapped as a ThemeKey.
 */
fun KeyListItem(key: WelcomeScreenItemKey): ListItem<WelcomeScreenItemKey> =
    ListItem(key, key, key) { opts ->
        val item = lookupOne(WelcomeScreenItemExtensionEntity::key, key)?.item
        SideBarItemView(item?.icon() ?: key.iconKey?.let(::ThemeKey), item?.name() ?: key.defaultName, opts)
    }

fun HostListItem(host: ShipHostEntity): ListItem<WelcomeScreenItemKey>? {
    val key = host.toWelcomeScreenItemKey()
    // The supervisor is found through host.supervisorKey. If there is no entity, or it has no
    // supervisor, the host gets no row.
    val supervisor = entity(ShipHostSupervisorEntity.key, host.supervisorKey)?.supervisor
    if (supervisor != null) {
        return ListItem(key, key, key) { opts ->
            val hostParams = memo { host.hostParams.get(supervisor.hostParamsSerializer) }
            val hostId = memo { host.hostId.get(supervisor.hostIdSerializer) }
            val shortDisplayName = supervisor.shortDisplayName(hostId, hostParams)
            // The label is the supervisor name, a colon and the short name; for example, a name
            // "SSH" and a short name "box" give "SSH: box".
            SideBarHostItemView(host.hostStatus, supervisor.name + ": " + shortDisplayName, opts)
        }
    }
    return null
}

/**
 * Each fixed row has its own Custom key string, so the spacer and the header never share a key.
 */
private val SectionSpacerKey = WelcomeScreenItemKey.Custom("separator")
val SectionSeparatorItem = ListItem<WelcomeScreenItemKey>(SectionSpacerKey, SectionSpacerKey, SectionSpacerKey, false){
   Spacer(Modifier.height(20.dp))
}

private val CollaborationSectionHeaderKey = WelcomeScreenItemKey.Custom("collaboration-separator")
val CollaborationHeaderItem = ListItem<WelcomeScreenItemKey>(CollaborationSectionHeaderKey, CollaborationSectionHeaderKey, CollaborationSectionHeaderKey, false){
    SideBarSectionHeaderView("COLLABORATION")
}
