/*
 * Renders one translation button's label as UI text showing that translation's language, with a
 * single runtime scope entered before the call and exited after it.
 */
package fleet.supervisor.impl.dockui.licensing

import fleet.compose.theme.components.UiText_1ODQ_eA
import noria.NoriaContext

internal class TranslationButtonContent(private val licenceAgreementTranslation: LicenceAgreementTranslation) : (NoriaContext) -> Unit {
    override fun invoke(scope: NoriaContext) {
        noria.impl.Runtime.enterScope(scope, 174)
        scope.UiText_1ODQ_eA(licenceAgreementTranslation.language)
        noria.impl.Runtime.exitScope(scope)
    }
}
