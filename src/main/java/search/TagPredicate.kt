/*
 * Matches a task when any of its tags fits a key, key.field or value query, with * wildcards in
 * every part. init splits the key at its first dot and compiles each piece, and matches then walks
 * the task's tags. When a field part is given, the tag's value is looked up through
 * AppData.tagValueDetailsData for the task's team, and the field names and values found there are
 * tested instead of the tag itself.
 */
package search

import data.Task
import kotlin.text.Regex
import unnamed.AppData

class TagPredicate(val keyPattern: String?, val valuePattern: String?) : TaskSearchPredicate() {

    private var keyRx: Regex? = null
    private var keyFieldRx: Regex? = null
    private var valueRx: Regex? = null

    init {
        keyPattern?.let {
            // Only the first dot splits: status.a.b gives key status and field a.b.
            val dotIndex = keyPattern.indexOf(".")

            if (dotIndex != -1) {
                val keypat = keyPattern.substring(0, dotIndex)
                keyRx = Regex(wildcardToRegex(keypat))

                val keyfieldpat = keyPattern.substring(dotIndex + 1)
                keyFieldRx = Regex(wildcardToRegex(keyfieldpat))
            } else {
                keyRx = Regex(wildcardToRegex(keyPattern))
            }
        }
        valuePattern?.let {
            valueRx = Regex(wildcardToRegex(valuePattern))
        }
    }

    override fun matches(task: Task): Boolean {
        // Returns true at the first tag that satisfies the query, and false only after every tag
        // fails.
        for (tag in task.tags) {
            if (keyRx != null) {
                if (keyFieldRx != null) {
                    // Key.Field=Value or Key.Field
                    if (keyRx!!.matches(tag.name.lowercase())
                        && tag.value != null
                    ) {
                        val valueDetails =
                            AppData.tagValueDetailsData.getByValueOrNew(tag.value!!, task.team)

                        if (valueDetails != null) {
                            for (field in valueDetails.fieldValues) {
                                // Regex.matches needs the whole string to fit, so a partial name
                                // needs *, e.g. lead* matches leader.
                                if (keyFieldRx!!.matches(field.name.lowercase())) {
                                    if (valueRx == null) { // Key.Field
                                        return true
                                    } else { // Key.Field=Value
                                        if (valueRx!!.matches(field.value.lowercase())) {
                                            return true
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Key=Value or Key
                    if (keyRx!!.matches(tag.name.lowercase())) {
                        if (valueRx == null) { // Key
                            return true
                        } else {
                            if (tag.value != null) {
                                if (valueRx!!.matches(tag.value!!.lowercase())) {
                                    return true
                                }
                            }
                        }
                    }
                }
            } else {
                // =Value
                if (tag.value != null) {
                    // With no key pattern, a tag matches on its value alone, whatever its name.
                    if (valueRx!!.matches(tag.value!!.lowercase())) {
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Example: key status with no value pattern prints Tag(status:).
     */
    override fun toString(): String {
        return "Tag(${keyPattern ?: ""}:${valuePattern ?: ""})"
    }
}
