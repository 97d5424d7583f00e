package screens.board

import data.Comment
import data.Task

/**
 * Pairs a comment with the task it belongs to.
 */
private class TaskComment(val task: Task, val comment: Comment)
