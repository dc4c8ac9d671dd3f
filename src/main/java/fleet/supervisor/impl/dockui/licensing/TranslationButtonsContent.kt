/*
 * Builds one segmented button per licence agreement translation, in list order. Each button is
 * marked selected when its position equals the index read from the shared selection cell, clicking
 * it writes that position back through SelectTranslationAction, and its label comes from
 * TranslationButtonContent.
 */
package fleet.supervisor.impl.dockui.licensing

import fleet.compose.theme.components.segmented.SegmentedButton_bekml4k
import fleet.compose.theme.components.segmented.SingleChoiceSegmentedButtonRowScope
import noria.StateCell

internal class TranslationButtonsContent(
    private val translations: List<LicenceAgreementTranslation>,
    private val selectedTranslationIndex: StateCell<Int>
) : (SingleChoiceSegmentedButtonRowScope) -> Unit {
    override fun invoke(scope: SingleChoiceSegmentedButtonRowScope) {
        translations.forEachIndexed { index, licenceAgreementTranslation ->
            noria.impl.Runtime.enterScope(scope, 175)
            scope.SegmentedButton_bekml4k(
                selected = index == scope.read(selectedTranslationIndex),
                onClick = SelectTranslationAction(selectedTranslationIndex, index),
                content = noria.impl.Runtime.closure(
                    licenceAgreementTranslation, block = TranslationButtonContent(licenceAgreementTranslation)
                )
            )
            noria.impl.Runtime.exitScope(scope)
        }
    }
}
