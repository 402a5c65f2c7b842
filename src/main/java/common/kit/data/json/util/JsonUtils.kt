package common.kit.data.json.util

import com.google.gson.Gson

/** Object to JSON text with Gson, as the entities are read. */
object JsonUtils {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    fun toJsonOrNull(value: Any?): String? = value?.let { gson.toJson(it) }
}
