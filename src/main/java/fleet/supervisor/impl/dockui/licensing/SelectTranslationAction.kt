/*
 * Click action that selects a translation by updating the selected index cell to this button's
 * index through an IndexSelector.
 */
package fleet.supervisor.impl.dockui.licensing

import noria.StateCell

internal class SelectTranslationAction(private val selectedTranslationIndex: StateCell<Int>, private val index: Int) : () -> Unit {
    override fun invoke() {
        selectedTranslationIndex.update(IndexSelector(index))
    }
}
