/*
 * Pairs a lane section with an optional task, which defaults to null.
 */
package screens.board

import data.Task

class SectionTask(val section: LaneSection, val task: Task? = null)
