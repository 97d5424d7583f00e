/*
 * Shows one table per configured tag, with a row for each tag value and team holding the tag
 * value, team name, detail field values and the count of matching tasks in each board section.
 * buildDetailsResults turns the filtered and searched tasks into DisplayTag tables, and the board
 * view recomputes them when the filter, search or tag value details change. DetailsTable computes
 * column weights once per table with buildColumnRatios, measures its width to decide on sideways
 * scrolling, and gives the header and the DetailsRow rows the same row modifier so the columns
 * line up. Clicking a row opens a details dialog for that tag value in the row's team.
 */
package screens.board

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import components.ModifiedViewConfiguration
import components.bottomBorder
import components.scrollbar

import data.TagConfig
import data.Task
import data.TaskFilter

import kotlin.math.max

import search.Search

import theme.surfaceTinted

import unnamed.AppData
import unnamed.appPlatform

import util.fromHex

@Composable
fun TagValueDetailsBoardView(filter: TaskFilter, search: Search) {
    // Passed as a remember key because buildDetailsResults reads detail field values from this
    // data, so edits to details rebuild the tables; the task list itself is not a key.
    val tagValueDetails = AppData.tagValueDetailsData.items
    val results by remember(filter, search, tagValueDetails) {
        mutableStateOf(buildDetailsResults(
            tasks = search.find(filter.filterTasks(AppData.taskData.items)),
            filter = filter
        ))
    }
    ModifiedViewConfiguration(if (appPlatform.isTouch()) 150L else 10L) {
        results.forEach { displayTag ->
            DetailsTable(displayTag)
        }
    }
}

@Composable
private fun DetailsTable(displayTag: DisplayTag) {
    val localDensity = LocalDensity.current
    val boardScroll = rememberScrollState()
    // Starts false, so the first layout has no sideways scrolling; the position callback below
    // sets it and triggers recomposition.
    var needsHorizontalScroll by remember { mutableStateOf(false) }
    val displayBorder = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f)
    // Keyed on displayTag, so weights are recomputed only when the table's content changes, not on
    // every recomposition.
    val columnRatios = remember(displayTag) { buildColumnRatios(displayTag) }
    val tableModifier = if (needsHorizontalScroll) {
        Modifier.fillMaxWidth().padding(start = 5.dp, top = 8.dp, end = 5.dp)
            .horizontalScroll(boardScroll)
    } else {
        Modifier.fillMaxWidth().padding(start = 5.dp, top = 8.dp, end = 5.dp)
    }
    // While scrolling, every column gets a fixed 150dp, wider than the 100dp threshold; for
    // example 6 columns switch to scrolling below 600dp of width and are then laid out 900dp wide.
    // Header and rows share this modifier so their cells stay aligned.
    val rowModifier = if (needsHorizontalScroll) {
        Modifier.width((columnRatios.size * 150).dp)
    } else {
        Modifier.fillMaxWidth()
    }
    // This outer column is never scrolled sideways, so its measured width is the width actually
    // available to the table.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 30.dp)
            .onGloballyPositioned { coordinates ->
                // Scroll sideways once the columns would get narrower than 100dp each
                needsHorizontalScroll = (columnRatios.size * 100f).dp > with(localDensity) { coordinates.size.width.toDp() }
            }
    ) {
        Column(modifier = tableModifier) {
            Row(modifier = rowModifier.bottomBorder(
                    width = 1.dp,
                    color = MaterialTheme.colorScheme.onSurface
                )
            ) {
                // Header cells use the same weight index as the row cells, so column i of the
                // header and of every row get the same share of width.
                displayTag.fields.forEachIndexed { index, field ->
                    TaskColumnHeader(value = field.name, weight = columnRatios[index])
                }
            }
            val columnState = rememberLazyListState()
            val items = displayTag.values
            LazyColumn(
                state = columnState,
                modifier = rowModifier.scrollbar(
                    state = columnState,
                    horizontal = false,
                    barColor = MaterialTheme.colorScheme.surfaceTinted(2),
                    key = displayTag.toString()
                )
            ) {
                // The key mixes position and content hash, so two rows with identical text still
                // get distinct keys.
                itemsIndexed(
                    items = items,
                    key = { index, item -> "$index:${item.hashCode()}" },
                ) { index, item ->
                    DetailsRow(
                        values = item,
                        fields = displayTag.fields,
                        columnRatios = columnRatios,
                        borderColor = displayBorder,
                        showDetails = { value, team ->
                            AppData.showDialog {
                                // team is the team id taken from the row's last value, so the
                                // dialog opens the tag config and value details for that row's
                                // team, creating new ones when none exist.
                                TagValueDetailsView(
                                    AppData.tagConfigData.getByNameOrNew(displayTag.tagName, team),
                                    AppData.tagValueDetailsData.getByValueOrNew(value, team),
                                    HideDialogAction
                                )
                            }
                        }
                    )
                }
            }
        }
    }
}

@Composable
internal fun DetailsRow(
    values: List<String>,
    fields: List<DisplayField>,
    columnRatios: List<Float>,
    borderColor: Color,
    showDetails: (String, String) -> Unit
) {
    // The click passes the first value, the tag value, and the last one, the team id that
    // buildDetailsResults appends after the section counts.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .requiredHeightIn(min = 35.dp, max = 200.dp)
            .bottomBorder(
                width = 1.dp,
                color = borderColor
            ).clickable { showDetails(values[0], values[values.size - 1]) },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Iterates over fields, not values; values holds one extra trailing entry, the team id,
        // which is therefore never drawn.
        for (index in fields.indices) {
            TaskColumn(
                value = values[index],
                color = fields[index].color ?: Color.Unspecified,
                weight = columnRatios[index]
            )
        }
    }
}

/**
 * Builds rows keyed by tag name, then tag value, then team, filling detail fields once per pair
 * and counting tasks per section; tags with no matching task values produce no table.
 */
private fun buildDetailsResults(
    tasks: List<Task>,
    filter: TaskFilter
): List<DisplayTag> {
    // Without a team filter every team is taken into account
    val teams = filter.teams.ifEmpty { AppData.teamData.items.map { it.id } }
    // Maps each section name to its column position among the count columns, in the order
    // buildSections returns them.
    val sectionsMap = LinkedHashMap<String, Int>()
    var sectionIndex = 0
    for (section in buildSections(filter)) {
        sectionsMap[section.section] = sectionIndex++
    }
    // Columns per tag: the tag value, the team, then the configured or tag-defined fields
    val fieldsMap = LinkedHashMap<String, MutableList<DisplayField>>()
    for (index in filter.tagDisplayConfigs.indices) {
        val displayConfig = filter.tagDisplayConfigs[index]
        val displayName = displayConfig.name
        var fields = fieldsMap[displayName]
        // Only the first display config for a name sets up its columns; if that one has no field,
        // later configs with fields for the same name are ignored and the tag's own config fields
        // are used instead.
        if (fields == null) {
            fields = mutableListOf(
                DisplayField(displayName),
                DisplayField("Team")
            )
            fieldsMap[displayName] = fields
            if (displayConfig.field != null) {
                fields.add(
                    DisplayField(
                        displayConfig.field!!,
                        if (displayConfig.color != null) Color.fromHex(displayConfig.color!!) else null
                    )
                )
                // Later configs for the same tag contribute their fields too
                for (nextIndex in index + 1 until filter.tagDisplayConfigs.size) {
                    // Later configs without a field are skipped, so they add no column.
                    val config = filter.tagDisplayConfigs[nextIndex]
                    if (config.name == displayName && config.field != null) {
                        fields.add(
                            DisplayField(
                                config.field!!,
                                if (config.color != null) Color.fromHex(config.color!!) else null
                            )
                        )
                    }
                }
            } else {
                // Collects the tag's config for each team in scope; teams without a config for
                // this tag contribute nothing.
                val tagConfigs = getTagConfigsForAllTeams(displayName, teams)
                if (tagConfigs.size == 1) {
                    // With one team config its field list is used as is, duplicates included; only
                    // the multi-team merge drops repeated names.
                    fields.addAll(tagConfigs[0].fields.map { DisplayField(it.name) })
                } else if (tagConfigs.isNotEmpty()) {
                    // Merge the fields of all teams, keeping the first occurrence of each name
                    val mergedFields = LinkedHashMap<String, DisplayField>()
                    for (tagConfig in tagConfigs) {
                        for (field in tagConfig.fields) {
                            if (!mergedFields.containsKey(field.name)) {
                                mergedFields[field.name] = DisplayField(field.name)
                            }
                        }
                    }
                    fields.addAll(mergedFields.values)
                }
            }
        }
    }
    // Tag name -> tag value -> team -> display value
    val tagValuesMap = HashMap<String, LinkedHashMap<String, LinkedHashMap<String, DisplayValue>>>()
    // Only tags that have a display config get a map, so tags on tasks without one are skipped
    // below.
    for (tagName in fieldsMap.keys) {
        tagValuesMap[tagName] = LinkedHashMap()
    }
    for (task in tasks) {
        for (tag in task.tags) {
            tag.value?.let { tagValue ->
                val tagValueMap = tagValuesMap[tag.name]
                if (tagValueMap != null) {
                    var teamMap = tagValueMap[tagValue]
                    if (teamMap == null) {
                        teamMap = LinkedHashMap()
                        tagValueMap[tagValue] = teamMap
                    }
                    // A DisplayValue is created on the first task seen for this value and team;
                    // its text columns are filled once, and later tasks only add to the counts.
                    var displayValue = teamMap[task.team]
                    if (displayValue == null) {
                        val values = mutableListOf<String>()
                        displayValue = DisplayValue(
                            teamId = task.team,
                            sectionCounts = MutableList(sectionsMap.size) { 0 },
                            fieldValues = values
                        )
                        teamMap[task.team] = displayValue
                        // May be null when no details exist for this value and team; every detail
                        // column then gets an empty string.
                        val details = AppData.tagValueDetailsData.getByValue(tagValue, task.team)
                        val fields = fieldsMap[tag.name]
                        values.add(tagValue)
                        values.add(AppData.teamData.getNameById(task.team))
                        if (details != null) {
                            // Index 2 skips the name and Team columns; at this point fields holds
                            // no section columns yet, so values ends up with one entry per field
                            // column. A field missing from the details also becomes an empty
                            // string.
                            for (index in 2 until fields!!.size) {
                                values.add(details.getFieldValueByName(fields[index].name)?.value ?: "")
                            }
                        } else {
                            for (index in 2 until fields!!.size) {
                                values.add("")
                            }
                        }
                    }
                    // A task in a section missing from the map still creates the row, with zero
                    // counts, but adds to no count.
                    val index = sectionsMap[task.section]
                    if (index != null) {
                        displayValue.sectionCounts[index]++
                    }
                }
            }
        }
    }
    val results = mutableListOf<DisplayTag>()
    // Iterates fieldsMap, so tables appear in the order their tags first occur in the display
    // configs.
    for ((tag, fields) in fieldsMap) {
        val values = mutableListOf<DisplayValue>()
        tagValuesMap[tag]?.let { resultsByValue ->
            for (valueResults in resultsByValue.values) {
                values.addAll(valueResults.values)
            }
        }
        if (values.isNotEmpty()) {
            results.add(
                DisplayTag(
                    tag,
                    fields.apply { addAll(sectionsMap.keys.map { DisplayField(it, null) }) },
                    values.map { displayValue ->
                        mutableListOf<String>().apply {
                            addAll(displayValue.fieldValues)
                            addAll(displayValue.sectionCounts.map { it.toString() })
                            // The team id goes last, beyond the header count, for use by the row's
                            // click handler.
                            add(displayValue.teamId)
                        }
                    }.sortedBy { it[0] }
                )
            )
        }
    }
    return results
}

/**
 * Returns configs in the order of teams, one per team that has a config for the tag.
 */
private fun getTagConfigsForAllTeams(tagName: String, teams: List<String>): List<TagConfig> {
    val configs = mutableListOf<TagConfig>()
    for (team in teams) {
        AppData.tagConfigData.getByName(tagName, team)?.let { configs.add(it) }
    }
    return configs
}

private fun buildColumnRatios(
    displayTag: DisplayTag
): List<Float> {
    // One list of text lengths per column, starting with the header length, so no list is empty.
    val fieldValues = MutableList(displayTag.fields.size) { mutableListOf<Int>() }
    displayTag.fields.forEachIndexed { index, field ->
        fieldValues[index].add(field.name.length)
    }
    displayTag.values.forEach { taskValues ->
        for (index in fieldValues.indices) {
            fieldValues[index].add(taskValues[index].length)
        }
    }
    // Size each column by the 75th percentile of its text lengths, at least 4
    val sizes = fieldValues.map { values ->
        if (values.isEmpty()) 4
        else max(values.sorted()[(values.size * 0.75).toInt()], 4)
    }
    var sum = 0f
    for (size in sizes) {
        sum += size
    }
    // For example, lengths 2, 4, 6, 8 and 10 pick index (5 * 0.75).toInt() = 3, giving 8; sizes 8,
    // 4 and 12 sum to 24 and yield weights of about 0.33, 0.17 and 0.5. The minimum of 4 keeps the
    // sum above zero.
    return sizes.map { it / sum }
}
