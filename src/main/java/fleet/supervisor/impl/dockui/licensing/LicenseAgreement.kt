/*
 * Builds the licence agreement dock window, plus a hover popup helper and a style sheet for HTML
 * shown in dock windows. licenseAgreement branches on one window-result cell. While the cell is
 * INITIAL it draws the window: title, translation selector, the parsed agreement in a scroll area,
 * the statistics checkbox with its explanation popup, and the two buttons. Once the cell becomes
 * PROCEED or EXIT, the window is no longer drawn and the matching callback is launched.
 * withCloseablePopup uses one shared job slot, so the most recent show or hide request wins.
 */
package fleet.supervisor.impl.dockui.licensing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.Checkbox
import fleet.compose.theme.components.PrimaryButton
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.segmented.SingleChoiceSegmentedButtonRow
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.supervisor.impl.dockui.DockActionOwner
import fleet.supervisor.impl.dockui.DockWindowResult
import fleet.supervisor.impl.dockui.dockWindow
import fleet.supervisor.impl.dockui.licensing.parser.parseAgreement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.remember
import noria.state
import noria.ui.withModifier
import noria.windowManagement.api.Size
import noria.windowManagement.extensions.windowManager

/**
 * The notice is read once, on first access, and then kept. A missing resource makes requireNotNull
 * throw at that point.
 */
private val statisticsReportingNotice: String by lazy {
  requireNotNull(LicenceAgreementTranslation::class.java.getResourceAsStream("statistics-notice.html")).use { it.readBytes().decodeToString() }
}

/**
 * The agreement window: the cooperation agreement when [openCooperationAgreement], else the user agreement, one button
 * per translation. The next button runs [actionOnNext]; the close button runs [actionOnClose] and closes the window;
 * an exit or close request runs [onCloseWindow].
 */
@Composable
internal fun NoriaContext.licenseAgreement(
  openCooperationAgreement: Boolean,
  actionOnNext: Pair<String, suspend CoroutineScope.() -> Unit>,
  actionOnClose: Pair<String, () -> Unit>,
  onCloseWindow: suspend CoroutineScope.() -> Unit,
) {
  // The same cell is passed to dockWindow and to both button handlers. Its value alone decides
  // which branch below runs.
  val windowResultCell = state(LicenseAgreementWindowResultCell)
  when (read(windowResultCell)) {
    DockWindowResult.INITIAL -> {
      val title = if (openCooperationAgreement) "Cooperation Agreement" else "User Agreement"
      dockWindow(
        title = title,
        initialSize = Size(720f, 640f),
        actionOwner = DockActionOwner.LicenseAgreementDialog,
        dockWindowResult = windowResultCell,
      ) {
        val translations = if (openCooperationAgreement) cooperationAgreementTranslations else userAgreementTranslations
        val selectedTranslationIndex = state(LicenseAgreementSelectedTranslationIndex)
        val statisticsCheckbox = state(LicenseAgreementSharingAnonymousStatisticsCheckbox)
        // The index must lie within the chosen translation list, or this lookup throws. The text
        // getter rereads the resource each time it runs.
        val selectedText = translations[read(selectedTranslationIndex)].text
        // Keyed by the text itself, the parse reruns only when a different translation's text
        // arrives. parseAgreement throws on unbalanced tags.
        val contentRoot = remember(selectedText) { parseAgreement(selectedText) }
        Column(modifier = Modifier.fillMaxSize().padding(all = 20.dp)) {
          UiText(text = title, color = theme[ThemeKeys.textPrimary], style = TextStyleKeys.header1)
          Spacer(Modifier.height(12.dp))
          SingleChoiceSegmentedButtonRow(content = TranslationButtonsContent(translations, selectedTranslationIndex))
          Spacer(Modifier.height(12.dp))
          // Weight 1 gives the scroll area all the height left over, so the title, checkbox and
          // buttons keep their sizes.
          withModifier(Modifier.weight(1f)) {
            ScrollBox(contentRoot).invoke(this)
          }
          Spacer(Modifier.height(12.dp))
          Row {
            Checkbox(
              checked = read(statisticsCheckbox),
              onCheckedChange = CheckboxChanged(statisticsCheckbox),
              text = "Send anonymous usage statistics",
            )
            Spacer(Modifier.width(8.dp))
            // The popup content gets the window manager so the notice can be shown as HTML in this
            // window. The anchor button can also open the popup by click.
            withCloseablePopup(BrowserContent(statisticsReportingNotice, windowManager())) { showPopup ->
              Button(text = "What is sent?") { showPopup() }
            }
          }
          Spacer(Modifier.height(20.dp))
          Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            Button(text = actionOnClose.first, action = BackButtonHandler(actionOnClose.second, windowResultCell))
            Spacer(Modifier.width(8.dp))
            PrimaryButton(text = actionOnNext.first, onClick = ProceedButtonHandler(windowResultCell))
          }
        }
      }
    }
    // LaunchedEffect(Unit) starts the action once while this branch stays composed. The action
    // runs in the effect's scope, so it is cancelled if the cell changes again.
    DockWindowResult.PROCEED -> LaunchedEffect(Unit) { actionOnNext.second(this) }
    DockWindowResult.EXIT -> LaunchedEffect(Unit) { onCloseWindow() }
  }
}

/**
 * Shows [anchor], and below it a popup built by [popupBuilder] once the pointer moves over the anchor or the anchor
 * calls the function it is given. The popup stays while the pointer is on either and hides half a second after it left.
 */
@Composable
internal fun NoriaContext.withCloseablePopup(popupBuilder: (NoriaContext) -> Unit, anchor: NoriaContext.(showPopup: () -> Unit) -> Unit) {
  // showPopup holds the visibility. showJobDelegate holds the one pending show or hide job.
  val showPopup = state { false }
  val showJobDelegate = remember { mutableStateOf<Job?>(null) }
  val coroutineScope = rememberCoroutineScope()
  // Cancelling first means a pending hide is dropped. For example, the pointer leaves and comes
  // back within 500 ms, and the popup never closes.
  val show: () -> Unit = {
    showJobDelegate.value?.cancel()
    showJobDelegate.value = coroutineScope.launch { setPopupVisible(showPopup) }
  }
  // Move events fire repeatedly while the pointer travels, and each one replaces the previous job.
  withModifier(Modifier.onPointerEvent(PointerEventType.Move) { show() }.onPointerEvent(PointerEventType.Exit) {
    showJobDelegate.value?.cancel()
    // The hide waits 500 ms. Any later show cancels this job before it clears the flag.
    showJobDelegate.value = coroutineScope.launch {
      delay(500)
      showPopup.update { false }
    }
  }) {
    anchor(show)
  }
  if (read(showPopup)) {
    Box {
      // The popup content receives the same flag, job slot and scope, so it can keep itself open
      // or schedule its own hide.
      WithCloseablePopupContent(RoundedCornerShape(4.dp), 360.dp, popupBuilder, showPopup, showJobDelegate, coroutineScope).invoke(this)
    }
  }
}

/** The style sheet of HTML shown in dock windows: the theme's text colour. */
internal fun htmlStyleSheet(context: NoriaContext): String {
  // Masking with 0xFFFFFF drops the alpha byte and leaves only RGB. For example, 0xFF336699
  // becomes 0x336699, which %06X formats as 336699. A small value like 0x0000FF keeps its leading
  // zeros as 0000FF.
  val textColor = context.theme[ThemeKeys.textPrimary].argb and 0xFFFFFF
  return "body { color: #%06X; } a { color: #%06X; text-decoration: underline; }".format(textColor, textColor)
}
