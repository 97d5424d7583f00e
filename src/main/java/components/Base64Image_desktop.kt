package components

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.loadImageBitmap
import java.io.ByteArrayInputStream

/**
 * The use block closes the stream even when loading fails.
 */
fun ByteArray.toImageBitmap(): ImageBitmap =
    ByteArrayInputStream(this).buffered().use(::loadImageBitmap)
