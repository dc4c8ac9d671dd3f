/*
 * Renders the welcome-screen page where a user enters a session URL or workspace ID and connects
 * to it. The typed text lives in window-scoped durable state, while two plain state flags track a
 * pending connection and a failed one. A Connect action bound to the Confirm key passes the input
 * text as connect credentials and an onConnect callback to a further performed action. The
 * callback either marks an error or deletes the window and clears the input, then ends the pending
 * state. In internal mode a second button runs the same flow with a different trigger.
 */
package fleet.supervisor.impl.welcomescreen.joinsession

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.common.isInternalMode
import fleet.compose.foundation.overrideContextActions
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.Spinner
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.largePrimaryButtonStyle
import fleet.dock.connectors.CommonWelcomeScreenItemKeys
import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.deleteWindow
import fleet.frontend.ui.db.durableState
import fleet.frontend.ui.layout.window.LocalWindowEntity
import fleet.kernel.saga
import fleet.supervisor.api.WelcomeScreenItem
import fleet.supervisor.api.components.HeaderTitle
import fleet.supervisor.api.components.WelcomeScreenDetailTitle
import fleet.supervisor.api.components.WelcomeScreenDetailView
import fleet.supervisor.impl.welcomescreen.WelcomeScreenActionIds
import fleet.util.logging.KLoggers
import noria.NoriaContext
import noria.model.Action
import noria.model.ActionPresentation
import noria.model.CommonTrigger
import noria.model.performAction
import noria.sideEffect
import noria.state
import noria.readNonReactive
import noria.ui.components.createTextInputData
import noria.ui.components.largeErrorTextInputStyle
import noria.ui.components.largeTextInputStyle
import noria.ui.components.textInput
import noria.ui.components.textInputModel
import noria.ui.withModifier

internal object JoinSessionEmptyStateItem : WelcomeScreenItem {

  private val logger = KLoggers.logger(JoinSessionEmptyStateItem::class)

  /**
   * The key is the shared joinSession key from CommonWelcomeScreenItemKeys rather than one built
   * here.
   */
  override fun key(): WelcomeScreenItemKey.Custom {
    return CommonWelcomeScreenItemKeys.joinSession
  }

  @Composable
  override fun NoriaContext.renderDetail(externalParams: Map<String, String>) {
    WelcomeScreenDetailView {
      WelcomeScreenDetailTitle {
        HeaderTitle(text = "Join Session")
      }
      Column(propagateMinConstraints = true) {
        val window = LocalWindowEntity.current
        // True from the moment either connect path starts until its onConnect callback runs. It
        // locks the input, disables both buttons, blocks the Confirm action and shows the spinner.
        val connectingState = state { false }
        // Tied to the window entity under a fixed key, unlike the two plain state flags beside it.
        val inputState = durableState(window, key = "join session state") {
          createTextInputData()
        }
        // Set only by a failed onConnect callback and cleared by any edit through onEdit, so the
        // error style lasts until the user changes the text.
        val errorState = state { false }
        UiText(text = "Session URL or workspace ID")
        val connecting = read(connectingState)
        // Lock the input field while a connection attempt is running
        sideEffect(connecting) {
          inputState.update {
            it.copy(editor = it.editor.copy(
              enabled = !connecting,
            ))
          }
        }
        Spacer(modifier = Modifier.height(8.dp))
        withModifier(Modifier.width(540.dp)) {
          // With errorState true the large error style is used; otherwise the normal large style.
          val textInputStyle = if (read(errorState)) {
            largeErrorTextInputStyle()
          }
          else {
            largeTextInputStyle()
          }
          val textInputModel = textInputModel(
            state = inputState,
            onEdit = {
              errorState.update { false }
            }
          )
          textInput(
            model = textInputModel,
            style = textInputStyle
          )
        }
        Spacer(modifier = Modifier.height(24.dp))
        val pluginScope = LocalPluginScope.current
        // Overriding context actions here makes Confirm inside this box trigger Connect.
        // isReadyToTrigger returns null while a connection is pending, which keeps a second
        // Confirm from starting a parallel attempt.
        Box(contentAlignment = Alignment.TopStart,
            modifier = Modifier.overrideContextActions(
              Action(
                WelcomeScreenActionIds.Connect.id,
                presentation = ActionPresentation("Connect"),
                onTrigger = { actionContext ->
                  connectingState.update { true }
                  performAction(actionContext.put(FleetDataKeys.connectCredentials, inputState.readNonReactive().content).put(FleetDataKeys.onConnect) { errorText ->
                    if (errorText != null) {
                      // A non-null errorText means the attempt failed: it is logged and the error
                      // style is shown, and the input is kept so it can be corrected.
                      logger.warn { errorText }
                      errorState.update { true }
                    }
                    else {
                      // On success the window is deleted inside a saga on the plugin scope, and
                      // the stored input is then cleared.
                      pluginScope.saga {
                        window.deleteWindow()
                      }
                      inputState.update { it.clear() }
                    }
                    // Runs on both outcomes, so the input and buttons are re-enabled after a
                    // failure too.
                    connectingState.update { false }
                  }, CommonTrigger.Connect)
                },
                keys = setOf(CommonTrigger.Confirm),
                isReadyToTrigger = { _, defaultPresentation ->
                  if (!connectingState.readNonReactive()) defaultPresentation else null
                }
              ),
            )) {
          Row(verticalAlignment = Alignment.CenterVertically) {
            // The click does not connect directly; it performs Confirm, which the action
            // overridden on the enclosing Box handles.
            Button(
              title = "Connect",
              onClick = {
                performAction(actionContext, CommonTrigger.Confirm)
              },
              buttonStyle = largePrimaryButtonStyle(),
              enabled = !connecting,
            )
            if (isInternalMode()) {
              Spacer(modifier = Modifier.width(12.dp))
              // Repeats the Connect callback logic with the
              // ConnectToRemoteWorkspaceWithLocalShipDescriptor trigger. It is not routed through
              // isReadyToTrigger, so only its enabled flag blocks repeat clicks.
              Button(
                title = "Connect to remote workspace with local ship",
                onClick = {
                  connectingState.update { true }
                  performAction(actionContext.put(FleetDataKeys.connectCredentials, inputState.readNonReactive().content).put(FleetDataKeys.onConnect) { errorText ->
                    if (errorText != null) {
                      logger.warn { errorText }
                      errorState.update { true }
                    }
                    else {
                      pluginScope.saga {
                        window.deleteWindow()
                      }
                      inputState.update { it.clear() }
                    }
                    connectingState.update { false }
                  }, CommonTrigger.ConnectToRemoteWorkspaceWithLocalShipDescriptor)
                },
                buttonStyle = largePrimaryButtonStyle(),
                enabled = !connecting,
              )
            }
            // Shown only while a connection attempt started by either button is pending.
            if (connecting) {
              Spacer(modifier = Modifier.width(12.dp))
              Spinner()
            }
          }
        }
      }
    }
  }
}
