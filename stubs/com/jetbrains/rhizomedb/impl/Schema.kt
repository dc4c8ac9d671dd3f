// Stand-in for the host: the schema runtime that generated entity classes call (registrars, RT* accessors).
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.javaSetter

open class BaseEntity(override val eid: EID, val entityClass: KClass<*>, val initialized: Boolean) : Entity {
  override fun equals(other: Any?): Boolean = other is BaseEntity && other.eid == eid
  override fun hashCode(): Int = eid
  override fun toString(): String = "${entityClass.simpleName}#$eid"
}

fun interface EntityFactory {
  fun create(eid: EID, initialized: Boolean): Entity
}

interface SchemaRegistrar {
  fun SchemaBuilder.registerSchema(): EntityFactory
}

/** Collects the attributes of one LegacyEntity interface, by property name. */
class SchemaBuilder internal constructor(internal val entityClass: Class<*>) {
  internal val attrs = HashMap<String, Long>()
}

data class RTSchemaConstructor(
  val isComposite: Boolean,
  val isContained: Boolean,
  val isIdentity: Boolean,
  val isIndexed: Boolean,
  val isMulti: Boolean,
  val isUnique: Boolean,
  val isCardinalityOne: Boolean,
  val isRef: Boolean,
)

/** Entities are classified by their JVM types, so superclasses need no bookkeeping. */
inline fun <reified T : Any> SchemaBuilder.RTsuperclass() = RTsuperclass(this, T::class)
fun RTsuperclass(builder: SchemaBuilder, kclass: KClass<*>) {}

@JvmName("RTfindAttributeOf")
fun <E, V> SchemaBuilder.RTfindAttribute(prop: KProperty1<E, V>): Long? = RTfindAttribute(this, prop)
fun RTfindAttribute(builder: SchemaBuilder, prop: KProperty1<*, *>): Long? = builder.attrs[prop.name]

@JvmName("RTaddPropertyToAttributeOf")
fun <E, V> SchemaBuilder.RTaddPropertyToAttribute(attr: Long, prop: KProperty1<E, V>) = RTaddPropertyToAttribute(this, attr, prop)
fun RTaddPropertyToAttribute(builder: SchemaBuilder, attr: Long, prop: KProperty1<*, *>) {
  builder.attrs[prop.name] = attr
}

@JvmName("RTdeclareAttributeOf")
fun <E, V> SchemaBuilder.RTdeclareAttribute(prop: KProperty1<E, V>, name: String, schema: RTSchemaConstructor) = RTdeclareAttribute(this, prop, name, schema)

/** Identity and unique attributes hold a value once; a contained attribute's holder goes with the entity it references. */
fun RTdeclareAttribute(builder: SchemaBuilder, prop: KProperty1<*, *>, name: String, schema: RTSchemaConstructor) {
  builder.attrs[prop.name] = DB.declare(name, schema.isIdentity || schema.isUnique, cascadeDeleteBy = schema.isContained)
}

fun RTget(entity: Entity, attr: Long): Any? = DB.get(entity.eid, attr)

fun RTset(entity: Entity, attr: Long, value: Any?) = DB.set(entity.eid, attr, value)

internal class LegacySchema(val factory: EntityFactory, val attrs: Map<String, Long>)

private val schemas = ConcurrentHashMap<Class<*>, LegacySchema>()

/** The interface's `<Interface>GeneratedRegistrar` builds its schema; an interface without one gets a proxy over its properties. */
internal fun schemaOf(cls: Class<*>): LegacySchema = schemas.getOrPut(cls) {
  val builder = SchemaBuilder(cls)
  val registrar = try {
    Class.forName(cls.name + "GeneratedRegistrar", true, cls.classLoader).getField("INSTANCE").get(null) as SchemaRegistrar
  } catch (_: ClassNotFoundException) {
    null
  }
  LegacySchema(registrar?.run { builder.registerSchema() } ?: proxyFactory(builder), builder.attrs)
}

private fun proxyFactory(builder: SchemaBuilder): EntityFactory {
  val cls = builder.entityClass
  val byMethod = HashMap<String, Long>()
  for (p in cls.kotlin.memberProperties.filter { it.isAbstract && it.name != "eid" }) {
    val id = DB.declare("${cls.name}/${p.name}", p.annotations.any { it is Unique }, cascadeDeleteBy = p.annotations.any { it is CascadeDeleteBy })
    builder.attrs[p.name] = id
    p.javaGetter?.let { byMethod[it.name] = id }
    (p as? KMutableProperty1<*, *>)?.javaSetter?.let { byMethod[it.name] = id }
  }
  return EntityFactory { eid, _ ->
    Proxy.newProxyInstance(cls.classLoader, arrayOf(cls)) { proxy, m, args ->
      when {
        m.name == "getEid" -> eid
        m.name == "equals" -> (args[0] as? Entity)?.eid == eid
        m.name == "hashCode" -> eid
        m.name == "toString" -> "${cls.simpleName}#$eid"
        m.isDefault -> InvocationHandler.invokeDefault(proxy, m, *args.orEmpty())
        args.isNullOrEmpty() -> DB.get(eid, byMethod.getValue(m.name))
        else -> DB.set(eid, byMethod.getValue(m.name), args[0]).let { null }
      }
    } as Entity
  }
}

@Suppress("UNCHECKED_CAST")
internal fun <E : LegacyEntity> newLegacy(kclass: KClass<E>): E {
  val schema = schemaOf(kclass.java)
  return DB.create(kclass.java) { schema.factory.create(it, true) } as E
}

@PublishedApi
internal fun lookupLegacy(cls: Class<*>, prop: String, value: Any?): Entity? = DB.find(schemaOf(cls).attrs.getValue(prop), value)
