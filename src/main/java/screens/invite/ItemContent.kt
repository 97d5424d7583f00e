package screens.invite

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import data.TeamInvite

internal class ItemContent(
  private val items: List<@JvmSuppressWildcards Any?>,
  private val message: MutableState<String?>
) :
  Function4<LazyItemScope, Int, Composer?, Int, Unit> {
  @Composable
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer?,
    changed: Int
  ) {
    // The cast throws if items holds anything other than a TeamInvite.
    val invite = items[index] as TeamInvite
    InviteRow(
      invite = invite,
      onUpdate = remember { { message.value = null } },
      onError = remember<(String) -> Unit> { { message.value = it } }
    )
  }
}
