/*
 * Exports boards to JSON files and imports them into another account, checking how the data is
 * carried and how each step can fail. Every export test signs up a fresh email with its own team
 * through annWithTeam and writes into a new temporary directory. It creates tasks and tag value
 * details, then either reads the file back or signs in as another account to import it. The import
 * checks cover the rebuilt task chain, the new ids, the reassigned users and remapped blockers,
 * plus filtered exports, numbered file names, the menu entries and error messages. All state
 * passes through the AppData singletons, so each step waits for the loaded collections to reach
 * their expected sizes before asserting.
 */
package importexport

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import auth.AuthUserManager
import auth.LoginManager
import data.ChecklistItem
import data.Comment
import data.Tag
import data.TagFieldValue
import data.TagValueDetails
import data.Task
import data.TaskFilter
import data.Team
import io.github.vinceglb.filekit.core.PlatformFile
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.BeforeAll
import screens.NavigationContent
import screens.importexport.ExportData
import screens.importexport.export
import screens.importexport.runImport
import support.TestProxy
import support.signInAndLoad
import support.signUp
import support.useTempStore
import support.waitUntil
import unnamed.AppData
import unnamed.NavRoute
import unnamed.TeamManager

/**
 * The same password serves every account the tests create.
 */
private const val PASS = "Import-Export-Pass1"

class ImportExportTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun store() = useTempStore()
    }

    /** A user named Ann with one team "Ops" (default sections), signed in and loaded. */
    private suspend fun annWithTeam(email: String): Team {
        // Signing out first means the sign-up starts with no session, whatever an earlier test
        // left behind.
        LoginManager.logout()
        signUp("Ann", email, PASS)
        AuthUserManager.signIn(email, PASS)
        TeamManager.createTeam(Team(name = "Ops", admins = listOf()))
        // Loading after the team is created brings it into AppData, which is awaited next.
        signInAndLoad(email, PASS)
        waitUntil { AppData.teamData.items.size == 1 }
        return AppData.teamData.items[0]
    }

    @Test
    fun exportedBoardImportsIntoAnotherTeam() = runBlocking {
        val team = annWithTeam("ann1@example.com")
        val me = AppData.user.id
        // The ids are made before any task, so next and blockers can refer to tasks not yet
        // written.
        val ids = List(3) { AppData.taskData.generateId() }
        // The tasks are created out of chain order, with First last, so the import must rebuild
        // the order from next links rather than from list order.
        AppData.taskData.create(listOf(
            Task(ids[1], "Second", team = team.id, assignedTo = me, section = "Backlog", next = ids[2],
                tags = listOf(Tag("Priority", "high")), comments = listOf(Comment(5L, me, "hi")), blockers = listOf(ids[0])),
            Task(ids[2], "Third", team = team.id, assignedTo = me, section = "Backlog",
                checklistItems = listOf(ChecklistItem("check", true))),
            Task(ids[0], "First", team = team.id, assignedTo = me, section = "Backlog", next = ids[1]),
        ))
        AppData.tagValueDetailsData.create(listOf(
            TagValueDetails(team = team.id, value = "high", fieldValues = listOf(TagFieldValue("Owner", "Ann")))))
        waitUntil { AppData.taskData.items.size == 3 && AppData.tagValueDetailsData.items.size == 1 }

        val dir = createTempDirectory().toFile()
        val allData = TaskFilter(name = "All Data", owner = me)
        export(dir, allData)
        // A second export into the same directory gets the "-2" suffix, so the first file is not
        // overwritten.
        export(dir, allData)
        assertTrue(File(dir, "melvero-export-2.json").exists())

        LoginManager.logout()
        val other = annWithTeam("ann2@example.com")
        // errorMsg starts as "old" so that the null checked below shows runImport clears an
        // earlier message.
        val waiting = mutableStateOf(false)
        val errorMsg = mutableStateOf<String?>("old")
        runImport(PlatformFile(File(dir, "melvero-export.json")), waiting, errorMsg)
        assertNull(errorMsg.value)
        waitUntil { AppData.taskData.items.size == 3 && AppData.tagValueDetailsData.items.size == 1 }

        // The walk follows next links from the section's first task, so the names below also check
        // the chain.
        val tasks = generateSequence(AppData.taskData.findFirstInTeamSection(other.id, "Backlog")) { task ->
            task.next?.let { AppData.taskData.getById(it) }
        }.toList()
        assertEquals(listOf("First", "Second", "Third"), tasks.map { it.name })
        val (first, second, third) = tasks
        val ann = AppData.user.id
        // Imported tasks get new ids, the importing team and the signed-in user, whatever the file
        // held.
        assertTrue(tasks.all { it.team == other.id && it.assignedTo == ann && it.id !in ids })
        assertEquals(listOf(Tag("Priority", "high")), second.tags)
        assertEquals(listOf(Comment(5L, ann, "hi")), second.comments)
        // The blocker points to First's new id, not the exported one.
        assertEquals(listOf(first.id), second.blockers)
        assertEquals(listOf(ChecklistItem("check", true)), third.checklistItems)
        val details = AppData.tagValueDetailsData.items.single()
        // The tag value details move to the importing team under the same value.
        assertEquals(listOf(other.id, "high"), listOf(details.team, details.value))
        assertEquals(listOf(TagFieldValue("Owner", "Ann")), details.fieldValues)
    }

    @Test
    fun exportKeepsMatchingTasksPastFilteredOnesAndSkipsTeamsWithoutTasks() = runBlocking {
        val team = annWithTeam("ann3@example.com")
        TeamManager.createTeam(Team(name = "Idle", admins = listOf()))
        waitUntil { AppData.teamData.items.size == 2 }
        val idle = AppData.teamData.items.single { it.name == "Idle" }
        val ids = List(4) { AppData.taskData.generateId() }
        val names = listOf("Keep one", "Drop two", "Keep three", "Drop four")
        AppData.taskData.create(names.mapIndexed { i, name ->
            Task(ids[i], name, team = team.id, assignedTo = AppData.user.id, section = "Backlog", next = ids.getOrNull(i + 1)) })
        // The second team holds only tag value details and no tasks, so the export leaves it out
        // and teams has one entry.
        AppData.tagValueDetailsData.create(listOf(TagValueDetails(team = idle.id, value = "low")))
        waitUntil { AppData.taskData.items.size == 4 && AppData.tagValueDetailsData.items.size == 1 }

        val dir = createTempDirectory().toFile()
        export(dir, TaskFilter(name = "All Data", owner = AppData.user.id))
        export(dir, TaskFilter(id = "keep", name = "Keep", owner = AppData.user.id, search = "keep"))
        // The second file holds the filtered export.
        val exported = Json.decodeFromString(ExportData.serializer(), File(dir, "melvero-export-2.json").readText())
        // "Keep three" follows a filtered-out task and is still exported.
        assertEquals(listOf("Keep one", "Keep three"), exported.teams.single().sections.single { it.name == "Backlog" }.tasks.map { it.name })
    }

    @Test
    fun importGivesTheSignedInUserTasksAndCommentsNamedForThem() = runBlocking {
        annWithTeam("ann4@example.com")
        // the signed-in user is not among the related users
        AppData.relUserData.removeLocallyById(AppData.user.id)
        val file = File.createTempFile("import", ".json")
        // Both assignedTo and the comment author hold a person's name rather than an id, and the
        // comment uses the short keys t, a and x.
        file.writeText("""{"teams":[{"name":"Ops","sections":[{"name":"Backlog","tasks":[
            {"name":"Mine","assignedTo":"Ann","comments":[{"t":1,"a":"Ann","x":"hi"}]}]}]}]}""")
        val errorMsg = mutableStateOf<String?>(null)
        runImport(PlatformFile(file), mutableStateOf(false), errorMsg)
        assertNull(errorMsg.value)
        waitUntil { AppData.taskData.items.size == 1 }
        val task = AppData.taskData.items.single()
        // Both names resolve to the signed-in user's id.
        assertEquals(listOf(AppData.user.id, AppData.user.id), listOf(task.assignedTo, task.comments.single().author))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun settingsMenuOffersExportAndImportOnTheDesktop() = runComposeUiTest {
        // AppData is initialised with a test proxy so the navigation content can compose without a
        // running app.
        AppData.init(TestProxy())
        val chosen = mutableListOf<NavRoute>()
        setContent { NavigationContent { chosen += it } }
        onNodeWithText("Export").performClick()
        onNodeWithText("Import").performClick()
        // Each click reports its route once, in click order.
        assertEquals(listOf(NavRoute.EXPORT, NavRoute.IMPORT), chosen)
    }

    @Test
    fun unfitOrMalformedFileGivesItsMessage() = runBlocking {
        val file = File.createTempFile("import", ".json")
        // The team name in the file matches no team, so the import stops with a message naming it.
        file.writeText("""{"teams":[{"name":"Nowhere","sections":[]}]}""")
        val waiting = mutableStateOf(false)
        val errorMsg = mutableStateOf<String?>(null)
        runImport(PlatformFile(file), waiting, errorMsg)
        assertEquals("Unknown team Nowhere", errorMsg.value)

        file.writeText("""{"teams":[""")
        runImport(PlatformFile(file), waiting, errorMsg)
        assertEquals("Unable to import due to unexpected problem", errorMsg.value)
        // waiting is cleared even after a failed parse.
        assertFalse(waiting.value)
    }
}
