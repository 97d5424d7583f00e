/*
 * Holds the color schemes for the theme and the composable that applies them together with the
 * shared typography and shapes. AppTheme chooses LightColors or DarkColors from its flag and wraps
 * content in MaterialTheme. The two ColorScheme extensions blend one scheme color over another at
 * a level from 1 to 10.
 */
package theme

import androidx.compose.runtime.Composable
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver

private val BlueColors = lightColorScheme(
    primary = Color(0xFF0061A4),
    onPrimary = Color.White,
    background = Color.White,
    onBackground = Color(0xFF333333),
    surface = Color(0xFF0061A4),
    onSurface = Color.White,
    surfaceVariant = Color(0xFFDFE2EB),
    onSurfaceVariant = Color(0xFF43474E),
    surfaceTint = Color.White,
    inverseSurface = Color(0xFF0061A4)
)
/**
 * Built with lightColorScheme, so any slot not set here keeps the light default values.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF0061A4),
    onPrimary = Color.White,
    secondary = Color(0xFF3C72E8),
    background = Color.White,
    onBackground = Color(0xFF333333),
    surface = Color(0xFFBBBBBB),
    onSurface = Color(0xFF222222),
    surfaceVariant = Color.White,
    onSurfaceVariant = Color(0xFF333333),
    surfaceTint = Color.White,
    inverseSurface = Color.White
)

/**
 * Built with darkColorScheme, so any slot not set here keeps the dark default values.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF296B92),
    onPrimary = Color(0xFFDDDDDD),
    secondary = Color(0xFF3C72E8),
    background = Color(0xFF333333),
    onBackground = Color(0xFFCCCCCC),
    surface = Color(0xFF555555),
    onSurface = Color(0xFFDDDDDD),
    surfaceVariant = Color(0xFF999999),
    onSurfaceVariant = Color(0xFFDDDDDD),
    surfaceTint = Color(0xFF111111),
    inverseSurface = Color(0xFF111111)
)

@Composable
fun AppTheme(
    useDarkTheme: Boolean,
    content: @Composable () -> Unit
){
    // A false flag selects LightColors and a true flag selects DarkColors; the scheme, typography
    // and shapes reach content through MaterialTheme.
    MaterialTheme(colorScheme = if (!useDarkTheme) LightColors else DarkColors, typography = typography, shapes = shapes, content = content)
}

/**
 * Lays surfaceTint at tintLevel tenths of opacity over surface, so level 3 gives a 30% tint; any
 * level outside 1 to 10 throws.
 */
fun ColorScheme.surfaceTinted(tintLevel: Int) =
    if(tintLevel in 1..10) this.surfaceTint.copy(alpha = tintLevel * 0.1F).compositeOver(this.surface) else throw Exception("Invalid tint level, should be between 1 and 10")

/**
 * Same blend with primary over onBackground; at level 10 primary is fully opaque, so the result is
 * plain primary.
 */
fun ColorScheme.primaryOnBackground(primaryLevel: Int) =
    if(primaryLevel in 1..10) this.primary.copy(alpha = primaryLevel * 0.1F).compositeOver(this.onBackground) else throw Exception("Invalid primaryLevel level, should be between 1 and 10")
