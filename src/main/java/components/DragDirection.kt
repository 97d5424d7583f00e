/*
 * Three drag states: no direction, toward the top, or toward the bottom.
 */
package components

enum class DragDirection {
    NONE,
    TOP,
    BOTTOM
}
