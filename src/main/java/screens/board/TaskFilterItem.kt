/*
 * Shows one filter field as a checkbox labelled with StandardField.prettyName of the field, and
 * passes the shared modified flag on to the checkbox.
 */
package screens.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import components.RightLabeledItem

import data.StandardField

class TaskFilterItem(val modified: MutableState<Boolean>){
        @Composable()
        operator fun invoke(index: Int, field: CheckedField){
        RightLabeledItem(labelText = StandardField.prettyName(field.field)) {
            TaskFilterCheckbox(field, modified)()
        }
    }
}
