/*
 * Tests board jobs through Compose UI tests, plus a few direct calls, with one test per class.
 * startBoard shows the title bar over App, signs Ann in with team Ops and stores the given tasks
 * as one Backlog chain. Each test then sets AppData's current filter on the UI thread, clicks
 * nodes found by text or content description, and waits for the store round trip with waitFor,
 * waitGone or waitUntil. Task order is read back with chainNames along the next links, and
 * taskNamed finds a loaded task by name. Where a save must land before more frames run,
 * mainClock.autoAdvance is switched off around a blocking support.waitUntil.
 */
package board

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import components.DragDirection
import data.BoardView
import data.Comment
import data.StandardField
import data.Tag
import data.TagConfig
import data.TagDisplayConfig
import data.TagField
import data.Task
import data.Team
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import screens.board.DropAllowed
import screens.board.DropHandler
import screens.board.LaneSection
import screens.board.MarkerMove
import screens.board.SectionTask
import screens.board.buildColumnNames
import screens.board.buildColumnRatiosForSectionTasks
import screens.board.buildSections
import support.useTempStore
import support.waitUntil
import unnamed.AppData
import unnamed.TeamManager

// Each job runs through the window's content (title bar over App) and the real board, with the stub backend behind
// it. One class per job, so each starts with a fresh JVM, store and sign-in.

@OptIn(ExperimentalTestApi::class)
class SwimLaneTest {
    /**
     * This runs in the constructor, so the temporary store is ready before the test method starts.
     */
    init { useTempStore() }

    @Test
    fun lanesShowTheSectionsAndTheArrowMovesACardToTheNextOne() = runComposeUiTest {
        val team = startBoard(Task(name = "Plan", tags = listOf(Tag("status", "open"))))
        // Adding status to tagDisplayConfigs splits the board into lanes, and the "status:" label
        // appears once they render.
        runOnUiThread { AppData.setCurrentFilter(AppData.curFilter.copy(tagDisplayConfigs = listOf(TagDisplayConfig("status")))) }
        waitFor("status:")
        onNodeWithText("open").assertExists()
        // Every section of Ops shows up, not only the one that holds the task.
        listOf("In Progress", "Done").forEach { onNodeWithText(it).assertExists() }
        onNodeWithContentDescription("Move to next section").performClick()
        // The arrow moves Plan from Backlog to In Progress. The chains follow: Plan heads the In
        // Progress chain, and the Backlog chain is left empty.
        waitUntil(timeoutMillis = 20_000) { taskNamed("Plan")?.section == "In Progress" }
        assertEquals(listOf("Plan"), chainNames(team, "In Progress"))
        assertEquals(emptyList(), chainNames(team, "Backlog"))
    }
}

@OptIn(ExperimentalTestApi::class)
class BoardSearchTest {
    init { useTempStore() }

    @Test
    fun searchTypedOneCharacterAtATimeNarrowsTheCards() = runComposeUiTest {
        startBoard(Task(name = "Alpha"), Task(name = "Beta"))
        waitFor("Beta")
        // In clickTitleButton's left-to-right order, index 2 is search.
        clickTitleButton(2)
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        "(alpha)".forEach { onNode(hasSetTextAction()).performTextInput(it.toString()) }
        // Each character goes in as a separate input, parentheses included, and the cards still
        // narrow until Beta leaves the tree.
        waitGone("Beta")
        onNodeWithText("Alpha").assertExists()
    }
}

@OptIn(ExperimentalTestApi::class)
class TaskDetailsTest {
    init { useTempStore() }

    @Test
    fun laneAddOpensDetailsThatSaveOnCloseAndRefuseAnEmptyTitle() = runComposeUiTest {
        val team = startBoard(Task(name = "Rotate keys"))
        // The first Add Task button belongs to the first lane, Backlog, which is where the new
        // task is expected below.
        onAllNodesWithContentDescription("Add Task").onFirst().performClick()
        waitFor("Checklist")
        // The first text field in the details is the title.
        onAllNodes(hasSetTextAction()).onFirst().performTextInput("Write tests")
        // The new task blocks "Rotate keys", picked from the suggestions
        onNodeWithContentDescription("Add Blocks Task").performClick()
        onAllNodes(hasSetTextAction()).onLast().performTextInput("Rot")
        // The IME action on the last field takes the suggestion that matches "Rot".
        onAllNodes(hasSetTextAction()).onLast().performImeAction()
        closeDialog()
        waitUntil(timeoutMillis = 20_000) { taskNamed("Write tests") != null }
        val task = taskNamed("Write tests")!!
        // The saved task gets Ops as team, Backlog as section and the current user as assignee.
        assertEquals(listOf(team.id, "Backlog", AppData.user.id), listOf(task.team, task.section, task.assignedTo))
        // The blocks link is stored on the other task as well: Rotate keys lists the new task as
        // its blocker.
        waitUntil(timeoutMillis = 20_000) { taskNamed("Rotate keys")!!.blockers == listOf(task.id) }

        waitFor("Write tests")
        onNodeWithText("Write tests").performClick()
        waitFor("Checklist")
        // The title is cleared and the dialog closed. The error must appear, and the stored name
        // must stay as it was.
        onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("")
        closeDialog()
        waitFor("Title is required")
        assertEquals("Write tests", AppData.taskData.getById(task.id)!!.name)
    }
}

@OptIn(ExperimentalTestApi::class)
class TableViewTest {
    init { useTempStore() }

    @Test
    fun rowArrowMovesTheTaskAndASectionHeaderCollapsesIt() = runComposeUiTest {
        startBoard(Task(name = "Row task"))
        // In the table view, each section header has a button described as Toggle Tasks.
        runOnUiThread { AppData.setCurrentFilter(AppData.curFilter.copy(view = BoardView.TABLE)) }
        waitFor("Toggle Tasks", description = true)
        waitFor("Row task")
        onNodeWithContentDescription("Move to next section").performClick()
        // The row's arrow moves the task from Backlog to the next section, In Progress.
        waitUntil(timeoutMillis = 20_000) { taskNamed("Row task")?.section == "In Progress" }
        // Headers: Backlog, In Progress, Done
        onAllNodesWithContentDescription("Toggle Tasks")[1].performClick()
        waitGone("Row task")
        // The collapsed state is kept in localUserConfig, under the filter id and the section name
        // joined by a colon.
        assertTrue(AppData.localUserConfig.closedSections.containsKey("${AppData.curFilter.id}:In Progress"))
    }
}

@OptIn(ExperimentalTestApi::class)
class ChainRepairTest {
    init { useTempStore() }

    @Test
    fun aSecondChainEndIsRepairedAndTheTasksShowAgainInLanesAndTable() = runComposeUiTest {
        val team = startBoard(Task(name = "Write the plan"), Task(name = "Review budget"))
        // A second chain in Backlog, besides the one startBoard stored, gives the section two
        // chain ends.
        runBlocking { storeChain(team, "Backlog", Task(name = "Imported A")) }
        waitFor("Imported A")
        listOf("Write the plan", "Review budget").forEach { onNodeWithText(it).assertExists() }
        // chainNames walks all three tasks from one start, so the two chains have been joined into
        // one.
        assertEquals(3, chainNames(team, "Backlog").size)

        runOnUiThread { AppData.setCurrentFilter(AppData.curFilter.copy(view = BoardView.TABLE)) }
        waitFor("Toggle Tasks", description = true)
        // The same repair must also happen while the table view is shown, which brings the chain
        // to four tasks.
        runBlocking { storeChain(team, "Backlog", Task(name = "Imported B")) }
        waitFor("Imported B")
        assertEquals(4, chainNames(team, "Backlog").size)
    }
}

@OptIn(ExperimentalTestApi::class)
class FilterSaveAsTest {
    init { useTempStore() }

    @Test
    fun filterSavedAsNewBecomesTheCurrentOne() = runComposeUiTest {
        startBoard()
        val first = AppData.curFilter
        // Button 3 opens the filter dialog, whose first text field holds the filter's name.
        clickTitleButton(3)
        waitFor("Show Fields")
        onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("Mine")
        onNodeWithText("Save As").performClick()
        // Frames are held back until the save has landed: rendering while it lands stalls this headless test.
        mainClock.autoAdvance = false
        // The wait needs a non-empty id as well as the new name, so it ends only after the new
        // filter has an id.
        runBlocking { support.waitUntil { AppData.curFilter.name == "Mine" && AppData.curFilter.id.isNotEmpty() } }
        mainClock.autoAdvance = true
        waitGone("Show Fields")
        assertTrue(AppData.curFilter.id != first.id)
        assertTrue(AppData.filterData.items.any { it.id == AppData.curFilter.id })
        // Save As leaves the original filter in filterData with its old name and makes the new one
        // current.
        assertEquals(first.name, AppData.filterData.getById(first.id)!!.name)

        // Deleting the current filter, the first in the list, selects the other one at once
        val deleted = AppData.filterData.items.first()
        // The filter is made current before it is deleted, so the delete has to choose a
        // replacement.
        runOnUiThread { AppData.setCurrentFilter(deleted) }
        clickTitleButton(3)
        waitFor("Show Fields")
        onNodeWithContentDescription("Delete Filter").performClick()
        waitUntil(timeoutMillis = 20_000) { AppData.curFilter.id != deleted.id }
        // Only one filter remains, and it is now the current one.
        assertEquals(listOf(AppData.curFilter.id), AppData.filterData.items.map { it.id })
    }
}

@OptIn(ExperimentalTestApi::class)
class TagRenameTest {
    init { useTempStore() }

    @Test
    fun tagNameRenamedFromTheConfigDialogChangesEveryTask() = runComposeUiTest {
        startBoard(Task(name = "One", tags = listOf(Tag("status", "open"))), Task(name = "Two", tags = listOf(Tag("status", "done"))))
        waitFor("One")
        onNodeWithText("One").performClick()
        waitFor("status:")
        // Clicking the task's status tag inside the details reveals the Tag Config button.
        onNodeWithText("status:").performClick()
        onNodeWithContentDescription("Tag Config").performClick()
        waitFor("Rename In All Tasks")
        onNodeWithText("Rename In All Tasks").performClick()
        waitFor("Change Tag Name")
        // The rename dialog's field is the last one holding the name
        onAllNodes(hasSetTextAction() and hasText("status")).onLast().performTextReplacement("state")
        onNodeWithText("Change").performClick()
        // Both tasks end up with their single tag named state, not only the task whose details
        // were opened.
        waitUntil(timeoutMillis = 20_000) { listOf("One", "Two").all { taskNamed(it)?.tags?.single()?.name == "state" } }
    }
}

@OptIn(ExperimentalTestApi::class)
class TagValueBoardTest {
    init { useTempStore() }

    @Test
    fun valueDetailsBoardOpensAValueThatIsRenamedInEveryTask() = runComposeUiTest {
        startBoard(Task(name = "One", tags = listOf(Tag("status", "open"))), Task(name = "Two", tags = listOf(Tag("status", "open"))))
        runOnUiThread {
            // The value details view shows one entry per status value, and clicking open opens a
            // dialog titled "open Details".
            AppData.setCurrentFilter(AppData.curFilter.copy(view = BoardView.TAG_VALUE_DETAILS, tagDisplayConfigs = listOf(TagDisplayConfig("status"))))
        }
        waitFor("open")
        onNodeWithText("open").performClick()
        waitFor("open Details")
        onNodeWithText("Rename In All Tasks").performClick()
        waitFor("Change Tag Value")
        onAllNodes(hasSetTextAction() and hasText("open")).onLast().performTextReplacement("closed")
        onNodeWithText("Change").performClick()
        // Both tasks' status value becomes closed, although the rename started from the value
        // board.
        waitUntil(timeoutMillis = 20_000) { listOf("One", "Two").all { taskNamed(it)?.tags?.single()?.value == "closed" } }
    }
}

@OptIn(ExperimentalTestApi::class)
class TitleMenuTest {
    init { useTempStore() }

    @Test
    fun aFilterPickedFromTheTitleMenuBecomesCurrent() = runComposeUiTest {
        startBoard()
        // A copy of the current filter with its id cleared is created as a second filter named
        // Second.
        runBlocking { AppData.filterData.create(AppData.curFilter.copy(id = "", name = "Second")) }
        // Button 0 is the menu, which lists the filters.
        clickTitleButton(0)
        waitFor("Second")
        onNodeWithText("Second").performClick()
        waitUntil(timeoutMillis = 20_000) { AppData.curFilter.name == "Second" }
    }
}

@OptIn(ExperimentalTestApi::class)
class NotesViewTest {
    init { useTempStore() }

    @Test
    fun notesShowNewestFirstAndAClickOpensTheTask() = runComposeUiTest {
        // The comment times 1000 and 2000 give an order to check, and "Same time" shares 2000 with
        // Newer.
        startBoard(Task(name = "Older", comments = listOf(Comment(1_000, "x", "old note"))),
            Task(name = "Newer", comments = listOf(Comment(2_000, "x", "new note"))),
            Task(name = "Same time", comments = listOf(Comment(2_000, "x", "same time note"))))
        runOnUiThread { AppData.setCurrentFilter(AppData.curFilter.copy(view = BoardView.NOTE)) }
        waitFor("old note")
        // This reads each note's top edge in root coordinates; a smaller value means higher on
        // screen.
        val top = { text: String -> onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("new note") < top("old note"))
        onNodeWithText("old note").performClick()
        waitFor("Checklist")
        // The details show Older in a text field, so clicking the note opened the task that owns
        // it.
        onAllNodes(hasSetTextAction() and hasText("Older")).onFirst().assertExists()
    }
}

@OptIn(ExperimentalTestApi::class)
class TagConfigTest {
    init { useTempStore() }

    @Test
    fun removeFieldDropsTheFieldFromTheSavedConfig() = runComposeUiTest {
        val team = startBoard(Task(name = "One", tags = listOf(Tag("status", "open"))))
        // A status config with one field, owner, is stored before the dialog opens, so the dialog
        // lists that field.
        runBlocking { AppData.tagConfigData.create(TagConfig(name = "status", team = team.id, fields = listOf(TagField("owner")))) }
        waitFor("One")
        onNodeWithText("One").performClick()
        waitFor("status:")
        onNodeWithText("status:").performClick()
        onNodeWithContentDescription("Tag Config").performClick()
        waitFor("owner")
        onNodeWithText("owner").performClick()
        waitFor("Remove Field", description = true)
        onNodeWithContentDescription("Remove Field").performClick()
        closeDialog()
        // The removal is saved on close and leaves the config with no fields.
        waitUntil(timeoutMillis = 20_000) { AppData.tagConfigData.getByName("status", team.id)?.fields?.isEmpty() == true }

        // A new name typed in the config dialog is stored with the config
        onNodeWithContentDescription("Tag Config").performClick()
        waitFor("Rename In All Tasks")
        // This time the new name is typed straight into the config dialog's field rather than
        // through the rename action.
        onAllNodes(hasSetTextAction() and hasText("status")).onLast().performTextReplacement("state")
        // Frames are held back until the save has landed, as in FilterSaveAsTest.
        mainClock.autoAdvance = false
        closeDialog()
        // Once saved, the config is found under the new name for the same team.
        runBlocking { support.waitUntil { AppData.tagConfigData.getByName("state", team.id) != null } }
        mainClock.autoAdvance = true
    }
}

class DropAndMoveTest {
    init { useTempStore() }

    @Test
    fun dropHandlerAndMoveToTopKeepTheChainAndTheDoneRuleRefusesABlockedTask() = runBlocking {
        val team = annWithTeam()
        // Stores a, b and c as one chain in Backlog. b's returned value goes unused.
        val (a, _, c) = storeChain(team, "Backlog", Task(name = "a"), Task(name = "b"), Task(name = "c"))
        val lane = LaneSection("Backlog")
        val tasks = AppData.taskData.items.toMutableStateList()
        // Dropping c on the bottom side of a puts c right after a, giving a, c, b.
        DropHandler(a, lane, tasks, mutableStateOf(0)).invoke(DragDirection.BOTTOM, AppData.taskData.getById(c.id))
        waitUntil { chainNames(team, "Backlog") == listOf("a", "c", "b") }

        // Sorts the Backlog tasks by their place in the chain, so section[2] is b.
        val section = AppData.taskData.items.filter { it.section == "Backlog" }.sortedBy { chainNames(team, "Backlog").indexOf(it.name) }
        MarkerMove(section[2], section, lane, AppData.taskData.items.toMutableStateList(), 2, mutableStateOf(null), mutableStateOf(0)).move()
        // Moving b puts it at the top, giving b, a, c, and the rest of the chain keeps its order.
        waitUntil { chainNames(team, "Backlog") == listOf("b", "a", "c") }

        val blocked = AppData.taskData.getById(a.id)!!.copy(blockers = listOf(c.id))
        // A task with a blocker may not be dropped into Done but may go to In Progress.
        assertFalse(DropAllowed(blocked, LaneSection("Done")).invoke(blocked))
        assertTrue(DropAllowed(blocked, LaneSection("In Progress")).invoke(blocked))
    }
}

@OptIn(ExperimentalTestApi::class)
class TagValueCheckTest {
    init { useTempStore() }

    @Test
    fun anInvalidValueKeepsTheDetailsOpenWithItsMessage() = runComposeUiTest {
        startBoard(Task(name = "One", tags = listOf(Tag("status", "open"))))
        runOnUiThread {
            AppData.setCurrentFilter(AppData.curFilter.copy(view = BoardView.TAG_VALUE_DETAILS, tagDisplayConfigs = listOf(TagDisplayConfig("status"))))
        }
        waitFor("open")
        onNodeWithText("open").performClick()
        waitFor("open Details")
        // The last "open" text in the dialog is the value itself, and clicking it makes the value
        // editable.
        onAllNodesWithText("open").onLast().performClick()
        onAllNodes(hasSetTextAction() and hasText("open")).onLast().performTextReplacement("op!en")
        onAllNodes(hasSetTextAction()).onLast().performImeAction()
        // The edited value op!en is refused with the message Invalid Tag Value.
        waitFor("Invalid Tag Value")
        closeDialog()
        waitForIdle()
        // After closeDialog and idle, the message is still shown, so the details stayed open.
        onNodeWithText("Invalid Tag Value").assertExists()
    }
}

@OptIn(ExperimentalTestApi::class)
class FieldFocusTest {
    init { useTempStore() }

    @Test
    fun aNewTagAndANewBlocksRowTakeFocusThoughTheBoardChangesMeanwhile() = runComposeUiTest {
        val team = startBoard(Task(name = "One"))
        // A second team gives the blocks row a team choice, Ops or Second, further down.
        runBlocking { TeamManager.createTeam(Team(name = "Second", admins = listOf())); waitUntil { AppData.teamData.items.size == 2 } }
        onNodeWithText("One").performClick()
        waitFor("Checklist")
        // A task write, or a change of team, comes within the 200 ms before focus is asked for, and recomposes
        // the row. The clock stays held: frames that run on their own with a focused field stall this headless test.
        mainClock.autoAdvance = false
        onNodeWithContentDescription("Add Tag").performClick()
        // The store write comes 50 ms after the click, inside the 200 ms before focus is asked
        // for. The 500 ms advance then carries the clock past that window.
        mainClock.advanceTimeBy(50)
        runBlocking { storeChain(team, "Done", Task(name = "Two", tags = listOf(Tag("x")))) }
        waitForIdle()
        mainClock.advanceTimeBy(500)
        // The new tag's text field has focus despite the write.
        onNode(isFocused() and hasSetTextAction()).assertExists()
        // Clicks through their semantics action, which takes no time, unlike injected mouse input
        val click = SemanticsActions.OnClick
        onNodeWithContentDescription("Add Blocks Task").performSemanticsAction(click)
        mainClock.advanceTimeByFrame()
        // The last clickable Ops and then Second are picked, which changes the team while the new
        // blocks row waits for focus.
        onAllNodes(hasText("Ops") and hasClickAction()).onLast().performSemanticsAction(click)
        mainClock.advanceTimeByFrame()
        onAllNodes(hasText("Second") and hasClickAction()).onLast().performSemanticsAction(click)
        waitForIdle()
        mainClock.advanceTimeBy(500)
        // The new blocks row's field, the last text field, must end up focused.
        onAllNodes(hasSetTextAction()).onLast().assert(isFocused())
    }
}

class SectionOrderTest {
    init { useTempStore() }

    @Test
    fun sectionsOfTwoTeamsKeepTheirOrderAndRatiosMatchTheColumns() = runBlocking {
        annWithTeam()
        // The second team adds an Archive section after the three sections it shares with Ops.
        TeamManager.createTeam(Team(name = "Two", sections = listOf("Backlog", "In Progress", "Done", "Archive"), admins = listOf()))
        waitUntil { AppData.teamData.items.size == 2 }
        val all = AppData.curFilter.copy(teams = listOf(), sections = listOf())
        // With no teams or sections named in the filter, buildSections returns both teams'
        // sections, in order and with no duplicates.
        assertEquals(listOf("Backlog", "In Progress", "Done", "Archive"), buildSections(all).map { it.section })

        // No tasks yet, and a team filter naming only a team that is gone
        val fields = listOf(StandardField.USER, StandardField.TEAM)
        // With no rows, there is still one ratio for each column name.
        assertEquals(buildColumnNames(fields, listOf()).size, buildColumnRatiosForSectionTasks(listOf(), fields, listOf(), listOf()).size)
        val row = SectionTask(LaneSection("Backlog"), Task(name = "One"))
        // One row with a team filter naming only "gone" still gives four ratios.
        assertEquals(4, buildColumnRatiosForSectionTasks(listOf(row), fields, listOf("gone"), listOf()).size)
    }
}
