/*
 * Mutable pairing of a tag field with an optional chosen value.
 */
package screens.board

import data.TagField
import data.TagFieldValue

internal class FieldAndValue(
    var field: TagField,
    var value: TagFieldValue? = null,
)
