// Stand-in for the host: a persistent list, as the data-key API hands it over.
package fleet.util.bifurcan

class List<T>(private val items: kotlin.collections.List<T>) : Iterable<T> by items {
  companion object {
    fun <T> of(vararg items: T): List<T> = List(items.toList())
  }
}
