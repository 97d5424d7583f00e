package theme

import androidx.compose.ui.graphics.Color

// The theme primary at 20%.
val Primary20 = Color(0xFF0061A4).copy(alpha = 0.2f)
