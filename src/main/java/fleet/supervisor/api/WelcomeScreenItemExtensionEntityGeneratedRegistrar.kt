/*
 * Registers the database schema for WelcomeScreenItemExtensionEntity. It names the entity's
 * supertypes, links its key and item properties to any attributes that already exist, and declares
 * both attributes with their flags. It then returns a factory that keeps the two attribute ids.
 * The declarations must run before the final lookups, because those lookups assert that the result
 * is not null.
 */
package fleet.supervisor.api

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar
import fleet.dock.connectors.WelcomeScreenItemKey

object WelcomeScreenItemExtensionEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass<LegacyEntity>()
    RTsuperclass<WelcomeScreenItemExtensionEntity>()
    // A lookup that returns null attaches nothing here. Only an attribute that is already found
    // gets the property added to it.
    RTfindAttribute<WelcomeScreenItemExtensionEntity, WelcomeScreenItemKey>(WelcomeScreenItemExtensionEntity::key)?.let {
      RTaddPropertyToAttribute(it, WelcomeScreenItemExtensionEntity::key)
    }
    RTfindAttribute<WelcomeScreenItemExtensionEntity, WelcomeScreenItem>(WelcomeScreenItemExtensionEntity::item)?.let {
      RTaddPropertyToAttribute(it, WelcomeScreenItemExtensionEntity::item)
    }
    // item holds one plain value per entity, with no index and no uniqueness, and it is not a
    // reference.
    RTdeclareAttribute(
      WelcomeScreenItemExtensionEntity::item, "fleet.supervisor.api.WelcomeScreenItemExtensionEntity/item",
      RTSchemaConstructor(
        isComposite = false,
        isContained = false,
        isIdentity = false,
        isIndexed = false,
        isMulti = false,
        isUnique = false,
        isCardinalityOne = true,
        isRef = false,
      ),
    )
    // key is indexed, in step with its @Indexed annotation, so entities are looked up by key.
    RTdeclareAttribute(
      WelcomeScreenItemExtensionEntity::key, "fleet.supervisor.api.WelcomeScreenItemExtensionEntity/key",
      RTSchemaConstructor(
        isComposite = false,
        isContained = false,
        isIdentity = false,
        isIndexed = true,
        isMulti = false,
        isUnique = false,
        isCardinalityOne = true,
        isRef = false,
      ),
    )
    // Both lookups use !! and throw if the attribute was not declared above. The ids are widened
    // to Long for the schema.
    return WelcomeScreenItemExtensionEntityGeneratedSchema(
      itemAttr = RTfindAttribute<WelcomeScreenItemExtensionEntity, WelcomeScreenItem>(WelcomeScreenItemExtensionEntity::item)!!.toLong(),
      keyAttr = RTfindAttribute<WelcomeScreenItemExtensionEntity, WelcomeScreenItemKey>(WelcomeScreenItemExtensionEntity::key)!!.toLong(),
    )
  }
}
