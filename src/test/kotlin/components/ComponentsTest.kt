/*
 * Drives the UI components through Compose's test harness and checks one form validator directly.
 * The components covered are rows reordered by a long-press drag, an autocomplete field steered by
 * keys, a dialog card closed by its veil, a colour picker, a disabled button, a user stamp and a
 * list section whose add field takes focus late. Each UI test sets content, acts through touch,
 * key or text input, and then asserts either on callbacks recorded into local lists or on
 * semantics nodes. Both drag tests use the private longPressDrag helper. Some tests step or pause
 * mainClock so that timed behaviour, such as a long press or a delayed focus request, happens at a
 * known point.
 */
package components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import data.RelatedUser
import kotlin.test.Test
import kotlin.test.assertFailsWith
import kotlin.test.assertEquals
import kotlin.math.abs
import kotlin.test.assertTrue

/**
 * The opt-in covers runComposeUiTest and the ComposeUiTest members used throughout, which are
 * marked experimental.
 */
@OptIn(ExperimentalTestApi::class)
class ComponentsTest {

    // Long-presses the node, drags it by the given eighths of its height, one eighth at a time with
    // a frame after each as a hand would, and releases it.
    private fun ComposeUiTest.longPressDrag(node: SemanticsNodeInteraction, eighths: Int) {
        // The step is read from the node's bounds before the press, so it stays fixed while the
        // drag changes the layout. For example, a node 40 px tall gives 5 px steps, so 10 eighths
        // move it 50 px, which is one and a quarter rows.
        val step = node.fetchSemanticsNode().boundsInRoot.height / 8 * (if (eighths < 0) -1 else 1)
        node.performTouchInput { down(center) }
        // Holding the pointer still while the clock moves a full second lets a long-press detector
        // fire before any movement arrives.
        mainClock.advanceTimeBy(1000)
        waitForIdle()
        repeat(abs(eighths)) {
            // Moves and the release go through the root. Its touch injection continues the same
            // pointer, so the gesture still gets them if the pressed node is recomposed away
            // mid-drag.
            onRoot().performTouchInput { moveBy(Offset(0f, step)) }
            // Letting a frame run after each move means every position is seen on its own, instead
            // of arriving as one jump.
            waitForIdle()
        }
        onRoot().performTouchInput { up() }
        waitForIdle()
    }

    @Test
    fun editableListMovesRowToIndexAfterRemoval() = runComposeUiTest {
        // A snapshot state list, so reordering it inside the move callback recomposes
        // EditableList.
        val items = mutableStateListOf("A", "B", "C")
        // Each (item, index) pair the list reports, kept to check that a drag produces exactly one
        // move.
        val moves = mutableListOf<Pair<String, Int>>()
        setContent {
            // The key lambda joins the item with its index, for example "A0". The move callback
            // removes the item before inserting it, so the index applies to the list without it:
            // A,B,C becomes B,C, then inserting at 1 gives B,A,C.
            EditableList(items, { i, it -> "$it$i" }, { item, index ->
                moves += item to index
                items.remove(item)
                items.add(index, item)
            }) { _, item -> Text(item, Modifier.fillMaxWidth().height(40.dp)) }
        }
        // A dragged down past B lands between B and C: index 1 once A is out of the list.
        longPressDrag(onNodeWithText("A"), 10)
        // The move is reported after the release, so this polls instead of checking at once.
        waitUntil(timeoutMillis = 3000) { moves.isNotEmpty() }
        // There is only one entry, so the intermediate drag steps report nothing.
        assertEquals(listOf("A" to 1), moves)
        assertEquals(listOf("B", "A", "C"), items.toList())
    }

    @Test
    fun dragDropsOnTargetOrBackInPlace() = runComposeUiTest {
        // Each drop is recorded as "<dropped> on <target> <direction>", where direction prints as
        // its enum name.
        val drops = mutableListOf<String>()
        setContent {
            LongPressDraggable(Modifier.padding(top = 40.dp)) {
                Column {
                    // Each row pairs a DropTarget and a DragTarget under the same name, so the
                    // drop text names both the dragged item and the target hit. The Spacer lambdas
                    // draw placeholders at the height they are given.
                    listOf("A", "B", "C").forEach { name ->
                        DropTarget(Modifier, name, { _, h -> Spacer(Modifier.height(h)) },
                            onDrop = { direction, dropped -> drops += "$dropped on $name $direction" }) {
                            DragTarget(Modifier, name, { h -> Spacer(Modifier.height(h)) }) {
                                Text(name, Modifier.fillMaxWidth().height(40.dp))
                            }
                        }
                    }
                }
            }
        }
        // Released within its own space: nothing is dropped and B shows again where it was.
        longPressDrag(onNodeWithText("B"), 3)
        // Both the test clock and real time are advanced, so any settle-back animation and any
        // work off the test clock finish before asserting that nothing was dropped.
        mainClock.advanceTimeBy(500)
        Thread.sleep(500)
        waitForIdle()
        assertEquals(emptyList(), drops)
        onNodeWithText("B").assertIsDisplayed()

        // C dragged up past B is dropped on the top of B, between A and B.
        longPressDrag(onNodeWithText("C"), -10)
        // The second drag starts only after the first has fully ended, so drops holds nothing from
        // it.
        waitUntil(timeoutMillis = 3000) { drops.isNotEmpty() }
        assertEquals(listOf("C on B TOP"), drops)
    }

    @Test
    fun autoCompleteEnterPicksFromNarrowedList() = runComposeUiTest {
        val fruits = listOf("apple", "apricot", "avocado", "banana")
        val picked = mutableListOf<Pair<String, Key>>()
        setContent {
            AutoCompleteTextField(
                getValue = { it },
                filterItems = { text -> fruits.filter { it.startsWith(text) } },
                onSelect = { item: String, key -> picked += item to key }
            )
        }
        // The field is the only node that accepts text input.
        val field = onNode(hasSetTextAction())
        field.performTextInput("a")
        // Tab twice highlights the third match, avocado.
        field.performKeyInput { pressKey(Key.Tab); pressKey(Key.Tab) }
        // Two matches remain and the highlight is back on the first, so Enter picks it.
        field.performTextInput("p")
        field.performKeyInput { pressKey(Key.Enter) }
        // The key that made the pick is passed along with the item.
        assertEquals(listOf("apple" to Key.Enter), picked)
    }

    @Test
    fun dialogCardClosesThroughVeilOnly() = runComposeUiTest {
        // Held in state, so clearing it in onClose takes the card out of composition.
        val open = mutableStateOf(true)
        var closed = 0
        setContent {
            Box(Modifier.fillMaxSize()) {
                if (open.value) DialogCard(label = "Details", onClose = { closed++; open.value = false }) {
                    Text("Body", Modifier.height(40.dp))
                }
            }
        }
        // A click on the card's own content must not count as a close.
        onNodeWithText("Body").performClick()
        assertEquals(0, closed)
        // This clicks 10 px above the bottom of the window, at its horizontal middle, which is a
        // point away from the short body text.
        onRoot().performTouchInput { click(Offset(centerX, height - 10f)) }
        waitForIdle()
        assertEquals(1, closed)
        // The body node is gone, so onClose both fired and hid the card.
        assertTrue(onAllNodes(hasText("Body")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun colorPickerSliderAnswersAcrossItsWidth() = runComposeUiTest {
        var stored: String? = null
        setContent {
            // A fixed width of 300 dp gives the sliders a known span for the click position below.
            Box(Modifier.width(300.dp).fillMaxSize()) { ColorPicker("ff0000", {}, { stored = it }) }
        }
        // A click near the left end of the saturation slider, far from its thumb at the right end,
        // greys the red.
        val saturation = onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))[1]
        val y = saturation.fetchSemanticsNode().boundsInRoot.center.y
        // The click uses the slider's vertical centre and sits 30 dp from the left edge.
        onRoot().performTouchInput { click(Offset(30.dp.toPx(), y)) }
        onNodeWithText("OK").performClick()
        assertTrue(stored != null && stored != "ff0000")
        // The hex stored on OK is also shown as text on screen.
        onNodeWithText(stored!!).assertIsDisplayed()
    }

    @Test
    fun colorPickerOkWithIncompleteHexGivesTheShownColour() = runComposeUiTest {
        var stored: String? = null
        setContent {
            Box(Modifier.width(300.dp).fillMaxSize()) { ColorPicker("ff0000", {}, { stored = it }) }
        }
        // Clearing the hex field leaves incomplete input. OK must then return the colour already
        // shown, here the starting red.
        onNode(hasSetTextAction()).performTextClearance()
        onNodeWithText("OK").performClick()
        assertEquals("ff0000", stored)
    }

    @Test
    fun disabledButtonIgnoresClicks() = runComposeUiTest {
        var clicks = 0
        setContent { ActionButton("Save", enabled = false) { clicks++ } }
        onNodeWithText("Save").performClick()
        assertEquals(0, clicks)
    }

    @Test
    fun dialogCardWidthKeepsTheModifiersBeforeIt() = runComposeUiTest {
        // The tag is set before dialogCardWidth, and the node must still be found by it and
        // measure 700 dp for a request of 800.
        setContent { Box(Modifier.testTag("card").dialogCardWidth(800)) }
        onNodeWithTag("card").assertWidthIsEqualTo(700.dp)
    }

    @Test
    fun userStampShowsAOneLetterName() = runComposeUiTest {
        // The name is a single lowercase letter, and the stamp shows it in upper case.
        setContent { UserStamp(RelatedUser("u1", name = "a", email = "a@example.com", color = "#3366ff", lastModTime = 0), Color.Black) }
        onNodeWithText("A").assertIsDisplayed()
    }

    @Test
    fun personNamesRefuseSymbols() {
        // Letters, spaces, an apostrophe and digits pass; this call returns without throwing.
        FormHelper.validatePersonName("Name", "Eve O'Fox 2", true)
        assertFailsWith<FormValidationException> { FormHelper.validatePersonName("Name", "Eve!", true) }
    }

    @Test
    fun listSectionFocusesTheFieldAfterARecomposition() = runComposeUiTest {
        val items = mutableStateListOf("A")
        setContent {
            // The section receives a fresh copy through toList, so adding to items hands it a new
            // list on the next recomposition.
            FilteredEditableListSection("Users", items.toList(), { listOf("B") }, { it }, onAddSelection = { _, _ -> }) {}
        }
        // With auto-advance off, frames run only when the test steps the clock, which makes the
        // order below exact.
        mainClock.autoAdvance = false
        onNodeWithContentDescription("Add").performClick()
        mainClock.advanceTimeByFrame()
        // The list changes before the field's delayed focus request runs.
        items.add("C")
        mainClock.advanceTimeByFrame()
        // 300 ms is enough for the field's delayed focus request to run after the recomposition.
        mainClock.advanceTimeBy(300)
        onNode(hasSetTextAction()).assertIsFocused()
    }
}
