/*
 * Edits a team's ordered list of section names and picks which one is the done section.
 * EditableList shows each entry as EditableText, and renames, deletions and moves write straight
 * into the shared sections list. Each applied edit sets modified to true. A rename of the done
 * section carries the selection over to the new name.
 */
package screens.team

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import components.EditableList
import components.EditableText
import components.LeftLabeledItem
import components.SelectionList

private class TeamDetailsSections(
    private val sections: SnapshotStateList<String>,
    private val modified: MutableState<Boolean>,
    private var editSectionIndex: Int?,
    private val doneSection: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        EditableList(
            items = sections,
            // key combines the section text with its position
            keyBuilder = remember { { idx, value -> value + idx } },
            onMove = remember {
                { itm, newIdx ->
                    modified.value = true
                    // remove drops the first element equal to itm, so newIdx is applied to the
                    // list after that removal.
                    sections.remove(itm)
                    sections.add(newIdx, itm)
                }
            },
            content = { idx, section ->
                EditableText(
                    initialValue = section.ifEmpty { null },
                    startWithEdit = editSectionIndex == idx,
                ) { newValue, key ->
                    if (sections[idx] != newValue) {
                        // Example with sections [A, B]: editing B to "" deletes it, editing B to
                        // "A" leaves the list as it is, and editing B to "C" gives [A, C].
                        when {
                            newValue.isEmpty() -> {
                                sections.removeAt(idx)
                                editSectionIndex = null
                            }
                            sections.contains(newValue) -> {
                                // a name that is already taken is not applied
                            }
                            else -> {
                                // This must run before the write below, while sections[idx] still
                                // holds the old name, so the selection follows the rename.
                                if (doneSection.value == sections[idx]) doneSection.value = newValue
                                sections[idx] = newValue
                                editSectionIndex = null
                            }
                        }
                        // This also runs when a duplicate name is rejected, so modified becomes
                        // true even though the list did not change.
                        modified.value = true
                    }
                }
            }
        )
        LeftLabeledItem(
            modifier = Modifier.padding(top = 5.dp),
            label = "Done Section"
        ) {
            SelectionList(
                items = sections,
                selected = doneSection.value,
                getValue = remember { { it } },
                onChange = remember {
                    {
                        doneSection.value = it
                        modified.value = true
                    }
                }
            )
        }
    }
}

/**
 * The sections list of the team details; editSectionIndex names the row that opens in edit mode.
 */
@Composable
fun teamSectionsContent(
    sections: SnapshotStateList<String>,
    modified: MutableState<Boolean>,
    editSectionIndex: Int?,
    doneSection: MutableState<String>
) {
    // A fresh TeamDetailsSections is built on each composition of this function and invoked at
    // once.
    TeamDetailsSections(sections, modified, editSectionIndex, doneSection)()
}
