/*
 * Turns relative resource paths into full ones by adding this package's composeResources folder in
 * front, then passes them to the library's byte reader or URI lookup. The nested objects are empty
 * namespaces that the generated extension properties attach to.
 */
package com.melvero.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

internal object Res {
  @ExperimentalResourceApi
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/com.melvero.composeapp.generated.resources/$path")

  @ExperimentalResourceApi
  fun getUri(path: String): String =
      getResourceUri("composeResources/com.melvero.composeapp.generated.resources/$path")

  object drawable
  object string
  object array
  object plurals
  object font
}
