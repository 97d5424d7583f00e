/*
 * Pairs a lane section with a mutable score starting at zero.
 */
package screens.board

internal class SectionScore(
    val section: LaneSection,
    var score: Int = 0
)
