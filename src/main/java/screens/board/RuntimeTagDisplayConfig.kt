/*
 * Display settings for a tag, resolved at runtime, with optional overrides.
 */
package screens.board

import androidx.compose.ui.graphics.Color

class RuntimeTagDisplayConfig(
    val name: String,
    val field: String?,
    val displayName: String?,
    val color: Color?,
)
