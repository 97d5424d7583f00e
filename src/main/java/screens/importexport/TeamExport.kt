/*
 * Holds a team's name, sections and tag value details in a form kotlinx.serialization can encode
 * and decode.
 */
package screens.importexport

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * sectionsByName is never encoded and is empty after decoding; a missing tagValueDetails decodes
 * as an empty list.
 */
@Serializable
class TeamExport(
    val name: String,
    @Transient
    val sectionsByName: MutableMap<String, SectionExport> = mutableMapOf(),
    val sections: MutableList<SectionExport>,
    var tagValueDetails: MutableList<TagValueDetailsExport> = mutableListOf()
)
