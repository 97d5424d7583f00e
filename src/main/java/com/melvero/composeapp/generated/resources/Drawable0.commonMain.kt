/*
 * Exposes the drawable as an extension property on Res.drawable that reads the lazy holder, and
 * builds its descriptor from one qualifier-free item pointing at an XML file under
 * composeResources.
 */
package com.melvero.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ResourceItem

internal val Res.drawable.compose_multiplatform: DrawableResource
  get() = CommonMainDrawable0.compose_multiplatform

internal fun init_compose_multiplatform(): DrawableResource = DrawableResource(
  "drawable:compose_multiplatform",
  setOf(
    ResourceItem(setOf(),
    "composeResources/com.melvero.composeapp.generated.resources/drawable/compose-multiplatform.xml", -1, -1),
  )
)
