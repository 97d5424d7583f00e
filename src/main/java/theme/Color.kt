package theme

import androidx.compose.ui.graphics.Color

// The theme primary at 20%.
val Primary20 = Color(0xFF0061A4).copy(alpha = 0.2f)

// The top-marker colour TaskCard draws its marker in.
val BelowTopHighlightColor = Color(0xFFB98A30)

val backgroundHighlightColor = Color(0xFFE4E8EE)
