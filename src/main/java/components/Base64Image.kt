/*
 * Decodes a Base64 string into image bytes and turns them into an ImageBitmap with Compose's
 * loadImageBitmap. It then draws the bitmap scaled to fill the available width, with no content
 * description.
 */
package components

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.loadImageBitmap
import java.io.ByteArrayInputStream
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

@OptIn(ExperimentalEncodingApi::class)
@Composable
fun Base64Image(base64String: String, modifier: Modifier = Modifier) {
    Image(
        bitmap = Base64.decode(base64String).toImageBitmap(),
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.FillWidth
    )
}

/**
 * The use call closes the buffered stream after loading, whether or not decoding succeeds.
 */
fun ByteArray.toImageBitmap(): ImageBitmap =
    ByteArrayInputStream(this).buffered().use(::loadImageBitmap)
