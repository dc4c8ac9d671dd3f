// Stand-in for the host: the in-memory entity database (entities, attributes, changes under one lock, reads).
package com.jetbrains.rhizomedb

import com.jetbrains.rhizomedb.impl.lookupLegacy
import com.jetbrains.rhizomedb.impl.newLegacy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

typealias EID = Int

interface Entity {
  val eid: EID
}

interface LegacyEntity : Entity

@Target(AnnotationTarget.PROPERTY) annotation class Indexed
@Target(AnnotationTarget.PROPERTY) annotation class Unique
@Target(AnnotationTarget.PROPERTY) annotation class CascadeDeleteBy

enum class Indexing { NOT_INDEXED, UNIQUE }

/** CASCADE_DELETE: the referenced entities go with the holder; CASCADE_DELETE_BY: the holder goes with the referenced entity. */
enum class RefFlags { CASCADE_DELETE, CASCADE_DELETE_BY, UNIQUE }

internal class DbAttr(val id: Long, val name: String, val unique: Boolean, val cascadeDelete: Boolean, val cascadeDeleteBy: Boolean)

internal class DbRecord(val entity: Entity, val type: Any, val values: HashMap<Long, Any?> = HashMap())

/** The one database. Every read and change holds its lock; a change that throws is rolled back. */
internal object DB {
  private val attrs = ArrayList<DbAttr>()
  private val attrByName = HashMap<String, DbAttr>()
  private var entities = LinkedHashMap<EID, DbRecord>()
  private var nextEid = 1
  private var depth = 0
  private val deleted = ArrayList<EID>()
  private val disposers = HashMap<EID, MutableList<() -> Unit>>()
  private val scope = ChangeScope()

  /** Bumped after each committed change; queries re-evaluate on it. */
  val revision = MutableStateFlow(0L)

  /** Attributes are declared under a lock of their own, as entity classes initialise, so that never waits for a change. */
  fun declare(name: String, unique: Boolean = false, cascadeDelete: Boolean = false, cascadeDeleteBy: Boolean = false): Long = synchronized(attrs) {
    attrByName.getOrPut(name) { DbAttr(attrs.size.toLong(), name, unique, cascadeDelete, cascadeDeleteBy).also { attrs.add(it) } }.id
  }

  private fun attr(id: Long): DbAttr = synchronized(attrs) { attrs[id.toInt()] }

  fun attrName(id: Long): String = attr(id).name

  fun <T> change(body: ChangeScope.() -> T): T {
    var disposed: List<() -> Unit> = emptyList()
    val result = synchronized(this) {
      if (depth > 0) return scope.body()
      val snapshot = entities.mapValuesTo(LinkedHashMap()) { (_, r) -> DbRecord(r.entity, r.type, HashMap(r.values)) }
      depth = 1
      try {
        scope.body().also {
          disposed = deleted.flatMap { disposers.remove(it).orEmpty() }
          revision.value++
        }
      } catch (e: Throwable) {
        entities = snapshot
        throw e
      } finally {
        depth = 0
        deleted.clear()
      }
    }
    disposed.forEach { it() }
    noria.impl.Runtime.markDirty()
    return result
  }

  fun create(type: Any, make: (EID) -> Entity): Entity = change {
    make(nextEid++).also { entities[it.eid] = DbRecord(it, type) }
  }

  @Synchronized
  fun get(eid: EID, attr: Long): Any? = entities[eid]?.values?.get(attr)

  fun set(eid: EID, attr: Long, value: Any?): Unit = change {
    val record = checkNotNull(entities[eid]) { "entity $eid does not exist" }
    val a = attr(attr)
    if (value == null) {
      record.values.remove(attr)
    } else {
      if (a.unique) entities.values.firstOrNull { it !== record && it.values[attr] == value }?.let {
        error("${a.name} = $value is already held by entity ${it.entity.eid}")
      }
      record.values[attr] = value
    }
  }

  fun delete(eid: EID): Unit = change {
    val record = entities.remove(eid) ?: return@change
    deleted.add(eid)
    for ((id, v) in record.values) if (attr(id).cascadeDelete) refs(v).forEach { delete(it.eid) }
    for (other in entities.values.toList()) for ((id, v) in other.values.entries.toList()) {
      if (v is Entity && v.eid == eid) {
        if (attr(id).cascadeDeleteBy) delete(other.entity.eid) else other.values.remove(id)
      } else if (v is Set<*> && refs(v).any { it.eid == eid }) {
        other.values[id] = v.filterNot { it is Entity && it.eid == eid }.toSet()
      }
    }
  }

  private fun refs(v: Any?): List<Entity> = when (v) {
    is Entity -> listOf(v)
    is Set<*> -> v.filterIsInstance<Entity>()
    else -> emptyList()
  }

  @Synchronized
  fun exists(eid: EID): Boolean = eid in entities

  @Synchronized
  fun find(attr: Long, value: Any?): Entity? =
    entities.values.firstOrNull { r -> r.values[attr].let { it == value || (it is Set<*> && value in it) } }?.entity

  @Synchronized
  fun all(type: Any): List<Entity> = entities.values.filter { it.type == type }.map { it.entity }

  @Synchronized
  fun entities(): List<Entity> = entities.values.map { it.entity }

  /** Runs [action] once the entity is deleted (at once if it is already gone). */
  fun onDispose(eid: EID, action: () -> Unit) {
    val later = synchronized(this) { (eid in entities).also { if (it) disposers.getOrPut(eid) { ArrayList() }.add(action) } }
    if (!later) action()
  }
}

/** The receiver of `change {}`: creates, deletes and writes entities. */
class ChangeScope internal constructor() {
  fun <E : Entity> new(type: EntityType<E>, init: ChangeScope.(EntityBuilder<E>) -> Unit = {}): E = type.new(init)
  fun <E : LegacyEntity> new(kclass: KClass<E>, init: E.() -> Unit = {}): E = newLegacy(kclass).apply(init)
  fun delete(entity: Entity) = DB.delete(entity.eid)
  @JvmName("deleteThis")
  fun Entity.delete() = DB.delete(eid)
  fun <E : Entity, T> set(entity: E, attr: Attributes<E>.Attr<T>, value: T) = DB.set(entity.eid, attr.id, value)
  fun <E : Entity, T> add(entity: E, attr: Attributes<E>.Many<T>, value: T) =
    DB.set(entity.eid, attr.id, (DB.get(entity.eid, attr.id) as Set<*>? ?: emptySet<T>()) + value)

  /** The database has one partition. */
  val defaultPart: Int get() = 0
  /**
   * The part argument is ignored and body simply runs, because this stub has one partition.
   */
  fun <T> withDefaultPart(part: Int, body: ChangeScope.() -> T): T = body()
  fun <T> withPartOf(entity: Entity, body: ChangeScope.() -> T): T = body()
}

@Suppress("UNCHECKED_CAST")
fun <E : Entity, T> entity(attr: Attributes<E>.Attr<T>, value: T): E? = DB.find(attr.id, value) as E?

@Suppress("UNCHECKED_CAST")
inline fun <reified E : LegacyEntity, V> lookupOne(prop: KProperty1<E, V>, value: V): E? = lookupLegacy(E::class.java, prop.name, value) as E?

inline fun <reified E : LegacyEntity, V> ChangeScope.getOrCreate(prop: KProperty1<E, V>, value: V, noinline init: E.() -> Unit): E =
  lookupOne(prop, value) ?: new(E::class, init)

fun <E : Any> byEntityType(kclass: KClass<E>): List<E> = DB.entities().filterIsInstance(kclass.java)

fun Entity.exists(): Boolean = DB.exists(eid)

fun <E : Entity> E.takeIfExists(): E? = takeIf { it.exists() }
