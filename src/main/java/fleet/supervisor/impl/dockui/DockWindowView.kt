/*
 * Opens a themed desktop window and reports the user's choice through a shared
 * `StateCell<DockWindowResult>`. `dockWindow` sets up the window's icons, background, title bar
 * and rendering API. It then wraps the caller's body in a modifier that carries the dock's
 * action-owner data and the window's context actions. Closing the window and the Exit action both
 * write EXIT, and the optional Confirm action writes PROCEED. The two focus actions move focus
 * between controls.
 */
package fleet.supervisor.impl.dockui

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import fleet.api.Os
import fleet.api.isMacos
import fleet.compose.foundation.contextActions
import fleet.compose.foundation.focusData
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.localPreferredRenderingApi
import fleet.compose.theme.localResourceReader
import fleet.compose.theme.localTheme
import fleet.compose.theme.theme
import fleet.compose.theme.toSkija
import noria.NoriaContext
import noria.StateCell
import noria.scope
import noria.set
import noria.model.Action
import noria.model.ActionOwnerData
import noria.model.ActionPresentation
import noria.model.CommonDataKeys
import noria.model.CommonTrigger
import noria.model.Propagate
import noria.model.buildAction
import noria.ui.withModifier
import noria.ui.core.boundary
import noria.ui.core.nextFocusNode
import noria.ui.core.previousFocusNode
import noria.ui.core.toWindowManagementUnit
import noria.ui.core.window
import noria.ui.core.windowHeaderHeight
import noria.ui.events.DEFAULT_KEYMAP
import noria.ui.events.subscription
import noria.windowManagement.api.EventHandlerResult
import noria.windowManagement.api.Size
import noria.windowManagement.api.letIfIs
import noria.windowManagement.extensions.RenderApis
import noria.windowManagement.extensions.WindowEvent

/**
 * Callers observe `dockWindowResult` to learn how the window ended; this function only writes to
 * it. `canBeConfirmed` decides whether the confirm shortcut exists at all.
 */
@Composable
fun NoriaContext.dockWindow(title: String, initialSize: Size, actionOwner: DockActionOwner, dockWindowResult: StateCell<DockWindowResult>, withCustomTitleBar: Boolean = false, canBeConfirmed: Boolean = true, body: @Composable NoriaContext.() -> Unit) {
  scope("Fleet") {
    // Resolves to null when the theme lacks the key, so the window is created without a background
    // colour.
    val backgroundColor = localTheme.current.getOrNull(ThemeKeys.backgroundPrimary)?.toSkija()
    // Null means no custom title bar; otherwise the header height is converted to window units at
    // scale 1.0.
    val customTitleBarHeight = if (withCustomTitleBar) windowHeaderHeight.toWindowManagementUnit(1.0f) else null
    window(
      initialSize,
      null,
      null,
      title,
      fleetIcons(),
      backgroundColor,
      false,
      customTitleBarHeight = customTitleBarHeight,
      keymap = DEFAULT_KEYMAP,
      renderApi = RenderApis.fromStringOrDefault(localPreferredRenderingApi.current ?: "")
    ) {
      val modifier = Modifier.focusData {
        // Every focusable node under this modifier exposes the dock's owner id, so triggered
        // actions resolve against `actionOwner`.
        put(CommonDataKeys.actionOwnerData, ActionOwnerData.ActionOwnerName(actionOwner.id, shouldProvideInheritedData = true))
      }.background(theme[ThemeKeys.backgroundPrimary])
        .windowContextActions(dockWindowResult, canBeConfirmed)
      withModifier(modifier) {
        // Closing the window is treated as an exit request
        subscription { event ->
          var result = EventHandlerResult.Unhandled
          // Only a close request is consumed; every other event stays Unhandled and keeps
          // propagating.
          event.letIfIs(WindowEvent.CloseRequested) {
            dockWindowResult.set(DockWindowResult.EXIT)
            result = EventHandlerResult.Handled
          }
          result
        }
        boundary {
          body()
        }
      }
    }
  }
}

@Composable
private fun NoriaContext.fleetIcons(): List<ByteArray> {
  return listOf(
    "fleet-window-icon.png",
    "fleet-header-logo.png"
  ).mapNotNull { iconFileName ->
    localResourceReader.current.read(iconFileName)?.readBytes()
  }
}

@Composable
private fun Modifier.windowContextActions(dockWindowResult: StateCell<DockWindowResult>, canBeConfirmed: Boolean): Modifier {
  val actions = mutableListOf<Action>(
    buildAction(
      DockActionId.Exit.id,
      if (Os.local().isMacos) "Quit Fleet" else "Exit",
    ) {
      // Exit is bound to the platform's common exit trigger, and its label follows the local OS.
      shortcut(CommonTrigger.Exit)
      callback {
        dockWindowResult.set(DockWindowResult.EXIT)
      }
    },
    Action(
      DockActionId.FocusNextControl.id,
      setOf(CommonDataKeys.traversableFocusTargets),
      ActionPresentation("Focus Next"),
      triggers = setOf(CommonTrigger.FocusNext)
    ) { actionContext ->
      nextFocusNode(actionContext)?.requestFocus(FocusDirection.Next)
      // Returns STOP even when there is no next focus node, so the key press never reaches outer
      // handlers.
      Propagate.STOP
    },
    Action(
      DockActionId.FocusPreviousControl.id,
      setOf(CommonDataKeys.traversableFocusTargets),
      ActionPresentation("Focus Previous"),
      triggers = setOf(CommonTrigger.FocusPrev)
    ) { actionContext ->
      previousFocusNode(actionContext)?.requestFocus(FocusDirection.Previous)
      Propagate.STOP
    }
  )
  // Without this action, the only outcome a window can produce through these actions and the close
  // handler is EXIT.
  if (canBeConfirmed) {
    actions.add(
      buildAction(
        DockActionId.ConfirmDialog.id,
        "Confirm Dialog",
      ) {
        shortcut(CommonTrigger.ConfirmDialog)
        callback {
          dockWindowResult.set(DockWindowResult.PROCEED)
        }
      }
    )
  }
  // The actions are attached as context actions of the returned modifier.
  return contextActions(actions)
}
