/*
 * Renders the welcome-screen detail page for editing a host's connection parameters.
 * EditConnection draws a header through EditConnectionHeader and, only when the host has both a
 * supervisor and an edit renderer, decodes the host's stored parameters and passes them to the
 * renderer's ContentView. When the form is confirmed, the new value is encoded again, written to
 * the host entity through the plugin scope, and a Back action is performed. The header's back
 * button uses the same Back trigger.
 */
package fleet.supervisor.impl.welcomescreen.connections.editconnection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import fleet.compose.foundation.defaultFocusOnEnter
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.actionContextCollector
import fleet.compose.theme.components.GhostButton
import fleet.compose.theme.layout.outset
import fleet.frontend.LocalPluginScope
import fleet.frontend.icons.IconKeys
import fleet.supervisor.api.EditConnectionRenderer
import fleet.supervisor.api.ShipHostEntity
import fleet.supervisor.api.components.HeaderTitle
import fleet.supervisor.api.components.WelcomeScreenDetailTitle
import fleet.supervisor.api.components.WelcomeScreenDetailView
import fleet.supervisor.impl.welcomescreen.host.HostViewModel
import fleet.util.openmap.SerializedValue
import noria.NoriaContext
import noria.model.CommonTrigger
import noria.model.performAction
import noria.ui.components.scroll
import noria.ui.core.ScrollDirection
import noria.ui.core.boundary
import noria.ui.core.hoverScrollBarThickness

@Composable
fun NoriaContext.EditConnection(
    hostViewModel: HostViewModel,
    canGoBack: Boolean,
    modifier: Modifier = Modifier
) {
    boundary {
        // This focus requester is also attached to ContentView below, so entering the view moves
        // focus into the supervisor's form.
        WelcomeScreenDetailView(
            modifier = modifier.defaultFocusOnEnter(hostViewModel.contentFocusRequester)
        ) {
            WelcomeScreenDetailTitle {
                EditConnectionHeader(hostViewModel, canGoBack)
            }
            // If there is no supervisor or no renderer, the page shows only the header and no
            // form.
            val supervisor = hostViewModel.supervisor?.supervisor
            val editConnectionRenderer: EditConnectionRenderer<Any>? =
                supervisor?.editConnectionRenderer

            if (supervisor != null && editConnectionRenderer != null) {
                scroll(
                    direction = ScrollDirection.VERTICAL,
                    modifier = Modifier.outset(horizontal = hoverScrollBarThickness())
                ) {
                    with(editConnectionRenderer) {
                        val host = hostViewModel.host
                        // The supervisor's serializer decodes the stored parameters here and also
                        // encodes the edited value in onOk, so both directions use one format.
                        val hostParams = host.hostParams.get(supervisor.hostParamsSerializer)
                        // This is read during composition because onOk runs later as a callback,
                        // where composition locals cannot be read.
                        val pluginScope = LocalPluginScope.current
                        val actionContextCollector =
                            remember { ActionContextCollector() }
                        ContentView(
                            hostParams = hostParams,
                            modifier = Modifier
                                .actionContextCollector(actionContextCollector)
                                .focusRequester(hostViewModel.contentFocusRequester)
                                .padding(
                                    start = hoverScrollBarThickness(),
                                    end = hoverScrollBarThickness(),
                                    bottom = 8.dp
                                ),
                            onOk = { newConfig ->
                                val newHostParams = SerializedValue.fromDeserializedValue(
                                    value = newConfig,
                                    serializer = supervisor.hostParamsSerializer
                                )
                                pluginScope.changeAsync {
                                    set(
                                        host,
                                        ShipHostEntity.hostParams,
                                        newHostParams
                                    )
                                }
                                actionContextCollector.collectActionContext()
                                    .performAction(CommonTrigger.Back)
                            },
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun NoriaContext.EditConnectionHeader(
    hostViewModel: HostViewModel,
    canGoBack: Boolean,
    modifier: Modifier = Modifier
) {
    boundary {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Without canGoBack no back button is shown.
            if (canGoBack) {
                GhostButton(icon = IconKeys.arrowLeft) {
                    actionContext.performAction(CommonTrigger.Back)
                }
            }
            HeaderTitle(
                text = "Editing ${hostViewModel.title}",
                modifier = Modifier.weight(1f)
            )
        }
    }
}
