package screens.board

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import components.DetachedDropTarget
import components.DropTarget
import data.Task
import data.TaskFilter

/**
 * Renders one entry of a lazy table list, chosen by index from items, either as a section header
 * or as a task row, each wrapped in a drop target that shares tasks and forceRender with its drop
 * handlers.
 */
internal class TableViewItemContent(
	private val items: List<SectionTask>,
	private val tasks: SnapshotStateList<Task>,
	private val listState: LazyListState,
	private val forceRender: MutableState<Int>,
	private val sectionsClosed: SnapshotStateMap<String, Boolean>,
	private val filter: TaskFilter,
	private val showTaskDetails: (Task) -> Unit,
	private val columnRatios: List<Float>,
	private val borderColor: Color,
	private val tagDisplays: MutableState<List<RuntimeTagDisplayConfig>>
) {

	@Composable
	operator fun invoke(scope: LazyItemScope, index: Int) {
		// The index must lie within items, or the lookup throws.
		val item = items[index]
		// An entry with no task stands for a section header; its canDrop and onDrop objects are
		// remembered per item (and tasks), so they are rebuilt only when those keys change.
		if(item.task == null) {
			// Section
			DetachedDropTarget(
				modifier = Modifier,
				fillerComp = { TableDragFillerNone(listState)(it) },
				canDrop = remember(item) { CanDropTaskInSection(item) },
				onDrop = remember(item, tasks) { DropTaskOnSection(item, tasks, forceRender) },
			) {
				SectionHeaderRow(sectionsClosed, item, filter, showTaskDetails)()
			}
		} else {
			// Task
			val task = item.task
			val section = item.section
			// A task row passes its task as dataToDrop and gets a filler tied to its own index, so
			// drag placeholders appear at this row's position.
			DropTarget(
				modifier = Modifier,
				dataToDrop = task,
				fillerComp = { direction, height -> TableDragFillerAtIndex(index, listState)(direction, height) },
				canDrop = remember(task, section) { DropTargetFilter(task, section) },
				onDrop = remember(task, section, tasks) { TaskDropHandler(task, section, tasks, forceRender) },
			) {
				// The row object is built on each composition and invoked at once to emit its
				// content.
				TaskRowItem(
					task,
					showTaskDetails,
					index,
					listState,
					section,
					filter,
					columnRatios,
					borderColor,
					tasks,
					tagDisplays
				)()
			}
		}
	}
}
