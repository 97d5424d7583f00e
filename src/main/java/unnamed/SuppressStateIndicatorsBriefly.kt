package unnamed

import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

/**
 * Waits ten seconds, then clears AppData.stateIndicatorSuppressionJob.
 */
internal suspend fun suppressStateIndicatorsBriefly() {
    delay(10.seconds)
    AppData.stateIndicatorSuppressionJob = null
}
