/*
 * Pairs a board field with a Compose state flag marking it checked.
 */
package screens.board

import androidx.compose.runtime.MutableState
import data.StandardField

/**
 * Both properties can be reassigned after construction.
 */
class CheckedField (var field: StandardField, var checked: MutableState<Boolean>)
