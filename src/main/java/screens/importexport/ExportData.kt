/*
 * Serializable root of an export, holding teams and defaulting to none.
 */
package screens.importexport

import kotlinx.serialization.Serializable

@Serializable
class ExportData(var teams: List<TeamExport> = listOf())
