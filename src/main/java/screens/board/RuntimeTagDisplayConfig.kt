package screens.board

import androidx.compose.ui.graphics.Color

/**
 * The private constructor blocks direct construction from outside the class.
 */
class RuntimeTagDisplayConfig private constructor(
    val name: String,
    val field: String?,
    val displayName: String?,
    val color: Color?,
)
