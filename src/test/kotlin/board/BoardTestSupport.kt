package board

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import auth.AuthUserManager
import data.Task
import data.Team
import kotlinx.coroutines.runBlocking
import support.TestProxy
import support.signInAndLoad
import support.signUp
import support.waitUntil
import theme.AppTheme
import unnamed.App
import unnamed.AppData
import unnamed.AppDataLoadState
import unnamed.TeamManager
import unnamed.TitleBar

private const val EMAIL = "ann@example.com"
private const val PASS = "Secret12345Abcde"

/** Ann with one team "Ops" (sections Backlog, In Progress, Done), signed in and loaded. */
suspend fun annWithTeam(): Team {
    // Signs in to create the team, then signs in again so the load includes it.
    signUp("Ann", EMAIL, PASS)
    AuthUserManager.signIn(EMAIL, PASS)
    TeamManager.createTeam(Team(name = "Ops", admins = listOf()))
    signInAndLoad(EMAIL, PASS)
    waitUntil { AppData.teamData.items.size == 1 }
    return AppData.teamData.items[0]
}

/** Stores the tasks as one chain, in this order, in the team's section, and waits until they load. */
suspend fun storeChain(team: Team, section: String, vararg tasks: Task): List<Task> {
    // Ids are made first so each task can point to the next one.
    val ids = tasks.map { AppData.taskData.generateId() }
    val chain = tasks.mapIndexed { i, t ->
        t.copy(id = ids[i], team = team.id, section = section, assignedTo = AppData.user.id, next = ids.getOrNull(i + 1))
    }
    // One create call stores the whole chain.
    AppData.taskData.create(chain)
    waitUntil { ids.all { AppData.taskData.getById(it) != null } }
    return chain
}

/** Task names along the next links, from the first task of the team's section. */
fun chainNames(team: Team, section: String): List<String> {
    val names = mutableListOf<String>()
    // The walk ends at a task whose next is null.
    var task = AppData.taskData.findFirstInTeamSection(team.id, section)
    while (task != null) {
        names += task.name
        task = task.next?.let { AppData.taskData.getById(it) }
    }
    return names
}

fun taskNamed(name: String) = AppData.taskData.items.firstOrNull { it.name == name }

/** Shows the window's content (title bar over App), signs Ann in with her team and tasks, and waits for the board. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.startBoard(vararg backlog: Task): Team {
    setContent {
        AppTheme(useDarkTheme = false) {
            Column(Modifier.fillMaxSize()) {
                // The 48 dp height matches the bar bottom used in clickTitleButton.
                Box(Modifier.fillMaxWidth().height(48.dp)) { TitleBar() }
                App(TestProxy())
            }
        }
    }
    // Waits for the login prompt, so the load starts signed out.
    waitUntil(timeoutMillis = 20_000) { AppData.loadState == AppDataLoadState.LOGIN_REQUIRED }
    val team = runBlocking { annWithTeam().also { if (backlog.isNotEmpty()) storeChain(it, "Backlog", *backlog) } }
    waitFor("Backlog")
    return team
}

@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.waitFor(text: String, description: Boolean = false) = waitUntil(timeoutMillis = 20_000) {
    (if (description) onAllNodesWithContentDescription(text) else onAllNodesWithText(text))
        .fetchSemanticsNodes().isNotEmpty()
}

@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.waitGone(text: String) = waitUntil(timeoutMillis = 20_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** Clicks the title bar's n-th button from the left: menu, planning tools, search, filter, settings. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.clickTitleButton(n: Int) {
    // Any clickable node whose bottom lies within the 48 dp bar counts as a title button.
    val barBottom = with(density) { 48.dp.toPx() }
    val button = onAllNodes(hasClickAction()).fetchSemanticsNodes()
        .filter { it.boundsInRoot.bottom <= barBottom }.sortedBy { it.boundsInRoot.left }[n]
    onRoot().performTouchInput { click(button.boundsInRoot.center) }
}

/** Closes the open dialog card with a click on the veil beside it; the board's dialogs save on close. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.closeDialog() = onRoot().performTouchInput { click(Offset(5f, 300f)) }
