package data

import androidx.compose.ui.unit.Dp
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A window size saved with a filter.
 */
@Serializable
data class ViewSize(
    @SerialName("w") @Serializable(with = DpIntSerializer::class) val width: Dp,
    @SerialName("h") @Serializable(with = DpIntSerializer::class) val height: Dp
)
