package data

/**
 * Compare two tasks by their start dates.
 *
 * If either task has no start date, it is considered to be later than the task with a start date.
 */
class StartDateComparator : Comparator<Task> {
    /**
     * Ascending by start date with nulls last, e.g. [null, 5, 3] sorts to [3, 5, null].
     */
    override fun compare(a: Task, b: Task): Int {
        val aStart = a.startDate
        val bStart = b.startDate

        return when {
            // a missing date sorts after a real one
            aStart == null -> if (bStart == null) {
                // both null == equal
                0
            } else {
                // null is greater than a real date
                1
            }
            // Only reached when aStart is set, so a real date sorts before b.
            bStart == null -> {
                // null is greater than a real date
                -1
            }
            // neither is null, compare the dates
            else -> {
                aStart.compareTo(bStart)
            }
        }
    }
}
