/*
 * Checkbox change callback that writes the new checked value into the licence agreement state cell
 * through a CheckedUpdate.
 */
package fleet.supervisor.impl.dockui.licensing

import noria.StateCell

internal class CheckboxChanged(private val licenseAgreementCheckbox: StateCell<Boolean>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        licenseAgreementCheckbox.update(CheckedUpdate(checked))
    }
}
