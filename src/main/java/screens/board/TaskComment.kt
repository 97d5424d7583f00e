/*
 * Shows one comment as a dimmed header, with its formatted time and author name, above editable
 * text. Edits reach onSave as a copied Comment, and removal goes to onDelete.
 */
package screens.board

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import components.AppFormatter
import components.EditableText
import data.Comment
import data.Task
import unnamed.AppData

/**
 * A plain holder that pairs a comment with the task it belongs to.
 */
class TaskComment(val task: Task, val comment: Comment)

@Composable
fun TaskComment(
    modifier: Modifier = Modifier,
    comment: Comment,
    editable: Boolean = false,
    onSave: (Comment) -> Unit,
    onDelete: () -> Unit
) {
    Column(modifier = modifier) {
        // Alpha 0.7 dims the header, which puts the time on the left and the author on the right.
        Row(
            modifier = Modifier.fillMaxWidth().alpha(0.7f),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = AppFormatter.formatDateTime(comment.time),
                style = MaterialTheme.typography.bodySmall
            )
            Text(
                text = AppData.relUserData.getNameById(comment.author),
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Edit mode opens at start only for an empty comment when editable is set. onChange
        // ignores its second argument, so for example 600 typed characters are saved as the first
        // 500.
        EditableText(
            modifier = Modifier,
            initialValue = comment.text,
            startWithEdit = comment.text == "" && editable,
            onRemove = onDelete,
            onChange = { value, _ ->
                onSave(comment.copy(text = value.take(500)))
            }
        )
    }
}
