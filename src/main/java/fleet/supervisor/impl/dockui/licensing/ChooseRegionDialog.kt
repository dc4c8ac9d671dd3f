/*
 * Shows a dock window that asks the user to pick a region, then reports the choice or the exit.
 * chooseYourRegion keeps a window-result cell; while it is INITIAL, it composes a dockWindow that
 * holds ChooseRegionDialogView. In that view, Continue sets PROCEED and hands the region to
 * onConfirm, and Exit sets EXIT, after which the onClose coroutine is launched.
 * ChooseRegionDialogView keeps the current selection in its own state and lists every region in a
 * drop-down, with a separator after the first. Its confirm button stays disabled while the
 * selection is Regions.notSet.
 */
package fleet.supervisor.impl.dockui.licensing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.Button
import fleet.compose.theme.components.PrimaryButton
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.horizontalSeparator
import fleet.compose.theme.components.popupItemCellColors
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.dock.connectors.region.Region
import fleet.dock.connectors.region.Regions
import fleet.supervisor.impl.dockui.DockActionOwner
import fleet.supervisor.impl.dockui.DockWindowResult
import fleet.supervisor.impl.dockui.dockWindow

import kotlinx.coroutines.CoroutineScope

import noria.NoriaContext
import noria.set
import noria.state
import noria.ui.components.dropDownList
import noria.ui.components.list.defaultListCell
import noria.ui.components.list.defaultListCellHeight
import noria.ui.events.HandlerScope
import noria.ui.text.WebLink
import noria.ui.withModifier
import noria.windowManagement.api.Size

/**
 * Shows the region selection window. Confirming passes the selected region to [onConfirm],
 * exiting runs [onClose].
 */
fun NoriaContext.chooseYourRegion(
    defaultRegion: Region,
    onClose: suspend CoroutineScope.() -> Unit,
    onConfirm: HandlerScope.(Region) -> Unit,
) {
    // Starts at INITIAL; the same cell is passed to dockWindow and updated by both buttons, so any
    // change re-runs the branch choice below.
    val windowResultCell = state { DockWindowResult.INITIAL }
    // Only INITIAL composes the window. EXIT launches onClose. Any other value, such as PROCEED,
    // renders nothing.
    when (read(windowResultCell)) {
        DockWindowResult.INITIAL -> {
            dockWindow(
                title = "Choose Your Region",
                initialSize = Size(510f, 350f),
                actionOwner = DockActionOwner.ChooseYourRegionDialog,
                dockWindowResult = windowResultCell,
                canBeConfirmed = false,
            ) {
                ChooseRegionDialogView(
                    defaultRegion = defaultRegion,
                    onConfirmParams = "Continue" to { region ->
                        windowResultCell.update { DockWindowResult.PROCEED }
                        onConfirm(region)
                    },
                    onCloseParams = "Exit" to {
                        // Exit only changes state; onClose is run by the EXIT branch rather than
                        // here.
                        windowResultCell.update { DockWindowResult.EXIT }
                    },
                )
            }
        }
        DockWindowResult.EXIT -> {
            // Keyed on Unit, so onClose is launched once while this branch stays composed, not
            // again on every recomposition.
            LaunchedEffect(Unit) {
                onClose()
            }
        }
        else -> {}
    }
}

/**
 * Reusable body of the dialog. Button captions and handlers come in as (text, handler) pairs, and
 * a null onCloseParams leaves out the close button.
 */
@Composable
fun NoriaContext.ChooseRegionDialogView(
    defaultRegion: Region,
    onConfirmParams: Pair<String, HandlerScope.(Region) -> Unit>,
    onCloseParams: Pair<String, HandlerScope.() -> Unit>? = null,
) {
    // Begins at defaultRegion and is replaced by drop-down picks. The selected-item renderer and
    // the confirm button both read it, so they always agree.
    val selectedRegionItem = state { ChooseRegionDropdown.RegionItem(defaultRegion) }
    Column(
        modifier = Modifier.fillMaxSize().padding(start = 20.dp, top = 24.dp, end = 20.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        Row {
            Column {
                Row {
                    UiText(text = "Choose Your Region", color = theme[ThemeKeys.textPrimary], style = TextStyleKeys.header1)
                }
                Spacer(Modifier.height(8.dp))
                Column {
                    // The explanatory sentence is split over two text calls, so the "Learn more"
                    // link sits at the end of the second line.
                    UiText(
                        text = "Select a region to ensure that licensing, AI Assistant, and other region-",
                        style = TextStyleKeys.default,
                        color = theme[ThemeKeys.textPrimary],
                    )
                    Row {
                        UiText(
                            text = "specific features work correctly. ",
                            style = TextStyleKeys.default,
                            color = theme[ThemeKeys.textPrimary],
                        )
                        WebLink(
                            "https://help.example/installation.html#configuring-language-and-region-settings",
                            "Learn more",
                        )
                    }
                }
                Spacer(Modifier.height(24.dp))

                // all regions with a separator after the first one
                val regionItems = remember {
                    // Built once under remember, so the list is not rebuilt on recomposition.
                    val items = Regions.all.map { ChooseRegionDropdown.RegionItem(it) }.toMutableList<ChooseRegionDropdown>()
                    // Inserting at index 1 needs at least one region; with an empty Regions.all
                    // this add throws. For example, [A, B, C] becomes [A, Separator, B, C].
                    items.add(1, ChooseRegionDropdown.Separator)
                    items
                }
                // Shared by the closed-state renderer and the list cells, so a region shows the
                // same text in both places.
                val presentationFn: (Region) -> String = { it.displayName }

                withModifier(Modifier) {
                    // itemKind gives the separator its own kind, separate from region rows. The
                    // trailing lambda then draws a separator line or a standard cell for each
                    // entry.
                    dropDownList(
                        items = regionItems,
                        modifier = Modifier.fillMaxWidth(),
                        selected = read(selectedRegionItem),
                        onSelect = {
                            if (it is ChooseRegionDropdown.RegionItem) {
                                // A click on the separator is ignored, so the selection always
                                // stays a RegionItem and .region is always available.
                                selectedRegionItem.set(it)
                            }
                        },
                        itemKind = { if (it == ChooseRegionDropdown.Separator) "separator" else "item" },
                        selectedItemRenderer = { colors ->
                            val selectedText = presentationFn(read(selectedRegionItem).region)
                            UiText(text = selectedText, color = colors.foreground, modifier = Modifier.weight(1f, fill = false))
                        },
                    ) { item, opts ->
                        when (item) {
                            is ChooseRegionDropdown.Separator -> horizontalSeparator()
                            is ChooseRegionDropdown.RegionItem -> defaultListCell(
                                presentationFn(item.region),
                                opts = opts,
                                colors = { popupItemCellColors(it) },
                                modifier = Modifier.height(defaultListCellHeight),
                            )
                        }
                    }
                }
                Spacer(Modifier.height(6.dp))
                Row {
                    UiText(
                        text = "Region can be changed later in Settings",
                        style = TextStyleKeys.default,
                        color = theme[ThemeKeys.textSecondary],
                    )
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
        ) {
            // When the close pair is present, both the button and its 8 dp gap are added;
            // otherwise the confirm button stands alone at the right edge.
            onCloseParams?.let { (closeButtonText, onClose) ->
                Button(text = closeButtonText) { onClose() }
                Spacer(Modifier.width(8.dp))
            }
            val (confirmButtonText, onConfirm) = onConfirmParams
            // If defaultRegion is Regions.notSet, Continue stays disabled until the user picks a
            // real region.
            PrimaryButton(
                text = confirmButtonText,
                enabled = read(selectedRegionItem).region != Regions.notSet,
            ) {
                // Reads the selection at click time, so the region passed on is the one shown when
                // the button is pressed.
                onConfirm(read(selectedRegionItem).region)
            }
        }
    }
}
