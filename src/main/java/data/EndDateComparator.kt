/*
 * Orders tasks by end date ascending, with tasks lacking an end date placed last.
 */
package data

class EndDateComparator : Comparator<Task> {
    override fun compare(a: Task, b: Task): Int {
        return a.endDate?.let { aEndDate ->
            b.endDate?.let { bEndDate ->
                aEndDate.compareTo(bEndDate)
            } ?: -1
        } ?: if (b.endDate == null) 0 else 1

    }
}
