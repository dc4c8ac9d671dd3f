/*
 * Update function that discards the old value and returns the stored checked flag.
 */
package fleet.supervisor.impl.dockui.licensing

internal class CheckedUpdate(private val checked: Boolean) : (Boolean) -> Boolean {
    override fun invoke(it: Boolean): Boolean = checked
}
