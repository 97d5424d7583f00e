// Stand-in for the callable-functions client: each call runs backend.Functions in this process.
package dev.gitlive.firebase.functions

import backend.Functions
import dev.gitlive.firebase.Firebase
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.serializer

private val instance = FirebaseFunctions()

/** The region is ignored: every function runs here. */
fun Firebase.functions(region: String): FirebaseFunctions = instance

val Firebase.functions: FirebaseFunctions get() = instance

class FirebaseFunctions internal constructor() {
    fun httpsCallable(name: String) = HttpsCallableReference(name)
}

/**
 * The timeout is ignored, so calls here run to the end, whereas the real client fails a call that
 * outlasts it.
 */
fun FirebaseFunctions.httpsCallable(name: String, timeout: Long) = httpsCallable(name)

@PublishedApi internal val requestJson = Json { encodeDefaults = true }
@PublishedApi internal val resultJson = Json { ignoreUnknownKeys = true }

class HttpsCallableReference internal constructor(private val name: String) {
    suspend operator fun invoke() = call(null)

    suspend inline operator fun <reified T> invoke(data: T) = call(requestJson.encodeToJsonElement(serializer<T>(), data))

    @PublishedApi internal suspend fun call(data: JsonElement?) = HttpsCallableResult(Functions.call(name, data))
}

class HttpsCallableResult @PublishedApi internal constructor(@PublishedApi internal val json: JsonElement) {
    inline fun <reified T> data(): T = resultJson.decodeFromJsonElement(serializer<T>(), json)
}
