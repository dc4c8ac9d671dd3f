// Stand-in for the host: a value kept in its serialised (JSON) form.
package fleet.util.openmap

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

data class SerializedValue(val json: JsonElement) {
  fun <T> get(serializer: KSerializer<T>): T = Json.decodeFromJsonElement(serializer, json)

  companion object {
    fun <T> fromDeserializedValue(value: T, serializer: KSerializer<T>): SerializedValue =
      SerializedValue(Json.encodeToJsonElement(serializer, value))
  }
}
