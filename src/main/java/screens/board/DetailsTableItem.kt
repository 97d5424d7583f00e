/*
 * Builds the per-index renderer for a lazy details table; each row's click opens a value-details
 * dialog that HideDialogAction closes.
 */
package screens.board

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

import unnamed.AppData

/**
 * The click callback is remembered per displayTag and rebuilt only when it changes; the config
 * lookup uses tag name and team, and the details lookup uses value and team.
 */
@Composable
private fun DetailsTableItem(
    items: List<List<String>>,
    displayTag: DisplayTag,
    columnRatios: List<Float>,
    borderColor: Color,
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    DetailsRow(
        items[index],
        displayTag.fields,
        columnRatios,
        borderColor,
        remember(displayTag) {
            { value: String, team: String ->
                AppData.showDialog { TagValueDetailsView(
                    AppData.tagConfigData.getByNameOrNew(displayTag.tagName, team),
                    AppData.tagValueDetailsData.getByValueOrNew(value, team),
                    HideDialogAction) }
            }
        })
}
