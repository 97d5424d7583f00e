/*
 * Lets a subtree run with altered gesture timing and touch slop. The composable reads the current
 * view configuration, wraps it so each non-null argument replaces one value, and provides the
 * wrapper to its content through the composition local.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.platform.ViewConfiguration

@Composable
fun ModifiedViewConfiguration(
  longPressTimeoutMillis: Long? = null,
  doubleTapTimeoutMillis: Long? = null,
  doubleTapMinTimeMillis: Long? = null,
  touchSlop: Float? = null,
  content: @Composable () -> Unit
) {
  // A null argument keeps the inherited value: passing only touchSlop = 16f leaves all three
  // timeouts as the enclosing configuration has them.
  CompositionLocalProvider(
    LocalViewConfiguration provides updateViewConfiguration(LocalViewConfiguration.current, longPressTimeoutMillis, doubleTapTimeoutMillis, doubleTapMinTimeMillis, touchSlop)
  ) {
    content()
  }
}

// Wraps the given configuration, replacing only the values that were overridden.
private fun updateViewConfiguration(
  viewConfiguration: ViewConfiguration,
  longPressTimeoutOverride: Long?,
  doubleTapTimeoutOverride: Long?,
  doubleTapMinTimeOverride: Long?,
  touchSlopOverride: Float?
): ViewConfiguration =
  object : ViewConfiguration {
    // Each getter runs on every read, so a value that is not overridden is fetched from the
    // wrapped configuration at the time of access.
    override val longPressTimeoutMillis: Long
      get() = longPressTimeoutOverride ?: viewConfiguration.longPressTimeoutMillis
    override val doubleTapTimeoutMillis: Long
      get() = doubleTapTimeoutOverride ?: viewConfiguration.doubleTapTimeoutMillis
    override val doubleTapMinTimeMillis: Long
      get() = doubleTapMinTimeOverride ?: viewConfiguration.doubleTapMinTimeMillis
    override val touchSlop: Float
      get() = touchSlopOverride ?: viewConfiguration.touchSlop
  }
