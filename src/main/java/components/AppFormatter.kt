/*
 * Formats epoch timestamps as month/day/year strings, optionally followed by a 12-hour time and an
 * am/pm suffix. The public methods differ only in input unit (seconds or milliseconds) and time
 * zone (UTC or the system default). Each one converts through kotlinx-datetime to a local
 * date-time before building the string, and the private helpers format the time part. Month and
 * day are never zero-padded.
 */
package components

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

object AppFormatter {
    /**
     * Takes whole seconds since the epoch, unlike the millisecond methods below, and always reads
     * the date in UTC.
     */
    fun formatDateSeconds(seconds: Long): String {
        val date = Instant.fromEpochSeconds(seconds).toLocalDateTime(TimeZone.UTC)
        return "${date.monthNumber}/${date.dayOfMonth}/${date.year}"
    }

    fun formatDateUTC(millis: Long): String {
        val date = Instant.fromEpochMilliseconds(millis).toLocalDateTime(TimeZone.UTC)
        return "${date.monthNumber}/${date.dayOfMonth}/${date.year}"
    }

    fun formatDateTimeUTC(millis: Long): String {
        val date = Instant.fromEpochMilliseconds(millis).toLocalDateTime(TimeZone.UTC)
        return "${date.monthNumber}/${date.dayOfMonth}/${date.year} ${hourToString(date.hour)}:${minuteToString(date.minute)} ${hourToAmPm(date.hour)}"
    }

    /**
     * Uses the current system default zone, so the same millis can land on a different day than
     * formatDateUTC returns.
     */
    fun formatDate(millis: Long): String {
        val date = Instant.fromEpochMilliseconds(millis).toLocalDateTime(TimeZone.currentSystemDefault())
        return "${date.monthNumber}/${date.dayOfMonth}/${date.year}"
    }

    fun formatDateTime(millis: Long): String {
        val date = Instant.fromEpochMilliseconds(millis).toLocalDateTime(TimeZone.currentSystemDefault())
        return "${date.monthNumber}/${date.dayOfMonth}/${date.year} ${hourToString(date.hour)}:${minuteToString(date.minute)} ${hourToAmPm(date.hour)}"
    }

    /**
     * Hours 12 through 23 give pm and hours 0 through 11 give am.
     */
    private fun hourToAmPm(hour: Int): String {
        return if (hour >= 12) "pm" else "am"
    }

    /**
     * Maps a 0-23 hour to 12-hour display: 0 gives "12", 9 gives "09", and 12 stays "12".
     */
    private fun hourToString(hour: Int): String {
        return when {
            hour == 0 -> "12"
            hour < 10 -> "0${hour}"
            hour > 12 -> "${hour - 12}"
            else -> "${hour}"
        }
    }

    /**
     * Pads single-digit minutes, so 5 gives "05" and 30 gives "30".
     */
    private fun minuteToString(minute: Int): String {
        return when {
            minute < 10 -> "0${minute}"
            else -> "${minute}"
        }
    }
}
