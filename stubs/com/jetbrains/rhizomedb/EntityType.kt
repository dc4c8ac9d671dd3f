// Stand-in for the host: entity types with declared attributes (`companion object : EntityType<X>(X::class, ::X)`).
package com.jetbrains.rhizomedb

import kotlin.reflect.KClass
import kotlin.reflect.KProperty

abstract class Attributes<E : Entity>(private val namespace: String) {
  abstract inner class Attr<out T> internal constructor(name: String, unique: Boolean, flags: Array<out RefFlags>) {
    internal val id: Long = DB.declare(
      "$namespace/$name", unique || RefFlags.UNIQUE in flags, RefFlags.CASCADE_DELETE in flags, RefFlags.CASCADE_DELETE_BY in flags,
    )
  }

  inner class Required<out T> internal constructor(name: String, unique: Boolean, vararg flags: RefFlags) : Attr<T>(name, unique, flags) {
    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: E, property: KProperty<*>): T =
      (DB.get(thisRef.eid, id) ?: error("${DB.attrName(id)} is not set on entity ${thisRef.eid}")) as T
  }

  inner class Optional<out T> internal constructor(name: String, unique: Boolean, vararg flags: RefFlags) : Attr<T>(name, unique, flags) {
    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: E, property: KProperty<*>): T? = DB.get(thisRef.eid, id) as T?
  }

  inner class Many<out T> internal constructor(name: String, vararg flags: RefFlags) : Attr<T>(name, false, flags) {
    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: E, property: KProperty<*>): Set<T> = DB.get(thisRef.eid, id) as Set<T>? ?: emptySet()
  }

  /**
   * In this stub only Indexing.UNIQUE changes how the attribute is declared, and INDEXED is
   * treated like NOT_INDEXED, whereas in Rhizome an indexed attribute can also be looked up by its
   * value.
   */
  fun <T> requiredTransient(name: String, indexing: Indexing = Indexing.NOT_INDEXED): Required<T> = Required(name, indexing == Indexing.UNIQUE)
  fun <T> optionalTransient(name: String, indexing: Indexing = Indexing.NOT_INDEXED): Optional<T> = Optional(name, indexing == Indexing.UNIQUE)
  fun <T : Entity> requiredRef(name: String, vararg flags: RefFlags): Required<T> = Required(name, false, *flags)
  fun <T : Entity> optionalRef(name: String, vararg flags: RefFlags): Optional<T> = Optional(name, false, *flags)
  fun <T : Entity> manyRef(name: String, vararg flags: RefFlags): Many<T> = Many(name, *flags)
}

open class EntityType<E : Entity>(kclass: KClass<E>, private val factory: (EID) -> E) : Attributes<E>(kclass.java.name) {
  /** Creates an entity (inside the current change, or in a change of its own) and sets its attributes: `new { it[Attr] = v }`. */
  @Suppress("UNCHECKED_CAST")
  fun new(init: ChangeScope.(EntityBuilder<E>) -> Unit = {}): E = DB.change {
    (DB.create(this@EntityType, factory) as E).also { init(EntityBuilder(it)) }
  }

  @Suppress("UNCHECKED_CAST")
  fun all(): List<E> = DB.all(this) as List<E>
}

class EntityBuilder<E : Entity> internal constructor(private val entity: E) {
  operator fun <T> set(attr: Attributes<E>.Attr<T>, value: T) = DB.set(entity.eid, attr.id, value)
}
