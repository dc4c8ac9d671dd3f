/*
 * Builds the Compose pieces of a workspace search from a shared view model: a search button that
 * starts searching, a text input bound to its query, and speed-search options that feed typed text
 * into it. Each piece reads active state and query from the view model inside the current context.
 * Cancelling clears the search, whether it comes from the Cancel shortcut or from the input's
 * close button, which fires the same trigger.
 */
package fleet.supervisor.api.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.foundation.autoFocus
import fleet.compose.foundation.overrideContextActions
import fleet.compose.theme.components.GhostButton
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.modifiers.tooltip
import fleet.compose.theme.components.tinyGhostButtonStyle
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.icons.IconKeys
import fleet.supervisor.impl.welcomescreen.WelcomeScreenActionIds
import noria.NoriaContext
import noria.remember
import noria.model.CommonDataKeys
import noria.model.CommonTrigger
import noria.model.PerformScope
import noria.model.Propagate
import noria.model.buildAction
import noria.model.performAction
import noria.ui.components.largeTextInputStyle
import noria.ui.components.list.SpeedSearchOptions
import noria.ui.components.list.overrideSpeedSearchActions
import noria.ui.components.textInput
import noria.ui.components.textInputModel
import noria.ui.core.boundary

@Composable
fun NoriaContext.speedSearchOptions(viewModel: WorkspaceSearchViewModel): SpeedSearchOptions.Custom {
    val active = viewModel.isActive(this)
    val query = viewModel.query(this)
    // Remembered with the view model as key, so the same handler instance is reused across
    // recompositions until a different view model is passed.
    val onSpeedType = remember<PerformScope.(String) -> Propagate>(viewModel) {
        { typedText ->
            if (typedText.isNotBlank()) {
                viewModel.speedType(typedText)
                Propagate.STOP
            } else {
                Propagate.CONTINUE
            }
        }
    }
    // Active state and query come from the view model, so the list's speed search follows its
    // state rather than keeping its own.
    return SpeedSearchOptions.Custom(
        isActive = active,
        query = query,
        filter = true,
        onQueryChanged = onSpeedType
    )
}

@Composable
fun NoriaContext.WorkspaceSearchButton(
    viewModel: WorkspaceSearchViewModel,
    modifier: Modifier = Modifier
) = boundary {
    GhostButton(
        IconKeys.search,
        modifier = modifier.tooltip("Search"),
        onClick = {
            viewModel.startSearching()
        }
    )
}

@Composable
fun NoriaContext.WorkspaceSearchInputView(
    viewModel: WorkspaceSearchViewModel,
    modifier: Modifier = Modifier
) = boundary {
    // The input uses the large text style, with less padding at the end than at the start.
    val inputStyle = largeTextInputStyle().copy(
        padding = PaddingValues(start = 10.dp, top = 6.dp, end = 8.dp, bottom = 6.dp)
    )
    // The close button's icon gets the secondary text colour, the same colour as the leading
    // search icon.
    val innerButtonStyle = tinyGhostButtonStyle().run {
        copy(
            decorations = decorations.copy(
                colors = mapOf("icon" to theme.get(ThemeKeys.textSecondary))
            )
        )
    }
    // The input model starts from the view model's current query.
    val model = textInputModel(viewModel.query(this))
    textInput(
        textInputModel = model,
        modifier = modifier.overrideContextActions(
            buildAction(WelcomeScreenActionIds.CancelSearch.id, "Cancel Search") {
                shortcut(CommonTrigger.Cancel)
                callback {
                    viewModel.clearSearch()
                }
            }
        ).overrideSpeedSearchActions(setOf(CommonDataKeys.editorModel)) { actionContext, trigger ->
            // Speed search triggers are re-dispatched without the editor model of the input
            performAction(actionContext.remove(CommonDataKeys.editorModel), trigger)
            // Stopping here keeps the input from also handling the trigger it has just
            // re-dispatched.
            Propagate.STOP
        }.autoFocus(),
        placeholder = "Search\u2026",
        leadingContent = {
            Icon(
                IconKeys.search,
                modifier = Modifier.padding(end = 4.dp),
                colors = mapOf("icon" to theme.get(ThemeKeys.textSecondary))
            )
        },
        trailingContent = {
            GhostButton(
                icon = IconKeys.closeSmall,
                style = innerButtonStyle,
                onClick = {
                    performAction(actionContext, CommonTrigger.Cancel)
                }
            )
        },
        style = inputStyle,
    )
}
