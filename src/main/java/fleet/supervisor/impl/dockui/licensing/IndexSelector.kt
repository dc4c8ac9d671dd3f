/*
 * Update function that replaces the current index with the stored one, whatever the old value was.
 */
package fleet.supervisor.impl.dockui.licensing

internal class IndexSelector(private val index: Int) : (Int) -> Int {
    override fun invoke(it: Int): Int = index
}
