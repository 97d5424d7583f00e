/*
 * Holds the app-wide session state as Compose-observable properties, plus one sync object each for
 * account, user, related users, teams, invites, filters, tasks, tag configs and tag value details.
 * `init` must supply the native proxy before `load`. `load` reads the auth token claims, registers
 * listeners on the filter and user syncs, loads account and user data, then installs itself as the
 * native focus handler. Focus events are fanned out to handlers stored by key.
 * `disconnectDataSync` disconnects every sync and resets the user and filter to empty values.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import data.AccountData
import data.FavoriteType
import data.RelatedUserData
import data.TagConfigSync
import data.TagValueDetailsSync
import data.TaskFilter
import data.TaskFilterSync
import data.TaskSync
import data.TeamInviteData
import data.TeamSync
import data.UserSync

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object AppData: AppFocusHandler
{
    var updateWaiting: String? by mutableStateOf(null)
    var user: data.User by mutableStateOf(emptyUser())
        internal set

    val accountData = AccountData()
    val userData = UserSync()

    val taskData: TaskSync = TaskSync()
    val teamData: TeamSync = TeamSync()
    val teamInviteData: TeamInviteData = TeamInviteData()

    val filterData = TaskFilterSync()
    val relUserData: RelatedUserData = RelatedUserData()
    val tagConfigData: TagConfigSync = TagConfigSync()
    val tagValueDetailsData: TagValueDetailsSync = TagValueDetailsSync()
    lateinit var nativeProxy: NativeProxy
        private set

    var localUserConfig = LocalUserConfig()

    var loadState: AppDataLoadState by mutableStateOf(AppDataLoadState.INITIALIZING)
        internal set
    var curFilter: TaskFilter by mutableStateOf(emptyFilter())
        internal set
    var isOffline: Boolean by mutableStateOf(false)
    // Only the latest suppression job is kept, so `temporarilySuppressSessionStateIndicators` can
    // cancel the previous one.
    internal var stateIndicatorSuppressionJob: Job? = null
    var isUpdatingAuth by mutableStateOf(false)
    private var syncSleepWakeJob: Job? = null
    private var dbOnline: Boolean = true
    // Created on the first `addFocusHandler` call and set back to null when the last handler is
    // removed, so null means no handlers.
    private var focusHandlers: MutableMap<String, AppFocusHandler>? = null
    var restartMessage: String? by mutableStateOf(null)
        private set
    var loginMessage: String? = null
        private set
    // Both dialog callbacks must be assigned before `showDialogMessage` or `hideDialog` is used,
    // or Kotlin throws for an uninitialized lateinit property.
    lateinit var showDialog: (@Composable () -> Unit) -> Unit
    lateinit var hideDialog: () -> Unit

    fun init(nativeProxy: NativeProxy)
    {
        this.nativeProxy = nativeProxy
    }

    suspend fun load()
    {
        // Claim "u" is present once this returns, but the cast on "a" throws if that claim is
        // missing or not a String.
        val claims = getInitialClaimsWithRetries()
        val userId = claims["u"] as String
        val accountId = claims["a"] as String
        nativeProxy.setUserId(userId)
        loadState = AppDataLoadState.LOADING

        // Clearing listeners first keeps a repeated `load` from stacking a second "AppData"
        // listener on the same sync.
        filterData.unregisterAllListeners()
        filterData.registerListener("AppData") {
            onFilterLoaded(it)
        }
        userData.unregisterAllListeners()
        userData.registerListener("AppData") {
            onUserLoaded(it, claims)
        }
        accountData.initAndLoad()
        // Loading the user triggers the listener registered above, which loads the user's data on
        // the first snapshot, so the listener has to be in place before this call.
        userData.load(data.User(userId, "Init", "", accountId, "", ""), Firebase.firestore)

        nativeProxy.setFocusHandler(this)
    }

    fun disconnectDataSync()
    {
        accountData.disconnect()
        userData.disconnect()
        relUserData.disconnect()
        teamData.disconnect()
        teamInviteData.disconnect()
        filterData.disconnect()
        taskData.disconnect()
        tagConfigData.disconnect()
        tagValueDetailsData.disconnect()

        // Leaves `curFilter.id` empty, which lets `selectInitialFilter` choose a filter again
        // after the next load.
        user = emptyUser()
        curFilter = emptyFilter()
    }

    private fun emptyUser() = data.User("xx", "", "", "", "", "")

    private fun emptyFilter() = TaskFilter("", "", "", "")

    //The claims may not be set immediately, so we need to
    // try a few times before giving up.
    private suspend fun getInitialClaimsWithRetries(): Map<String, Any>
    {
        // The first read uses the cached token and later reads force a refresh. Five failed reads,
        // each followed by 5 s, means about 25 s before it throws.
        var attempts = 1
        while (true)
        {
            // Requires a signed-in user; the `!!` throws otherwise.
            val currentUser = Firebase.auth.currentUser!!
            val claims = currentUser.getIdTokenResult(attempts > 1)
                .claims

            if (claims.containsKey("u"))
            {
                return claims
            }

            delay(5000)
            if (++attempts > 5)
            {
                throw Exception("Unable to get initial claims after multiple attempts")
            }
        }
    }

    // Compares the refreshed token's "t" claim with `user.teams` regardless of order, so claims
    // [A,B] match teams [B,A]. It waits 5 s before every check and throws after the fifth
    // mismatch.
    internal suspend fun loadUpdatedClaimsWithRetries()
    {
        var attempts = 1
        while (true)
        {
            delay(5000)
            val currentUser = Firebase.auth.currentUser!!
            @Suppress("UNCHECKED_CAST")
            val claimTeams =
                currentUser.getIdTokenResult(true)
                    .claims["t"] as List<String>? ?: listOf()

            if (claimTeams.size == user.teams.size &&
                claimTeams.filter { teamId ->
                    user.teams.contains(
                        teamId
                    )
                }.size == claimTeams.size)
            {
                return
            }

            if (++attempts > 5)
            {
                throw Exception("Unable to get updated claims after multiple attempts")
            }
        }
    }

    internal suspend fun selectInitialFilter()
    {
        // The lock ensures that overlapping callers pick a filter only once. The early return
        // skips callers when a filter is already set or none are loaded yet.
        mutex.withLock {
            if (curFilter.id.isNotEmpty() || filterData.items.isEmpty())
            {
                return
            }

            delay(250)

            // Uses the first FILTER-type favorite. It falls back to the first loaded filter when
            // there is no such favorite or its id is not among the loaded filters.
            val filter = if(user.favorites.isNotEmpty())
            {
                user.favorites.firstOrNull {
                    it.type == FavoriteType.FILTER
                }?.let {
                    filterData.getById(it.id) ?: filterData.items[0]
                } ?: filterData.items[0]
            }
            else
            {
                filterData.items[0]
            }

            setCurrentFilter(filter)
        }

    }


    fun setCurrentFilter(filter: TaskFilter)
    {
        curFilter = filter
        // The window is resized only on platforms that allow custom window sizes; elsewhere only
        // `curFilter` changes.
        if (appPlatform.supportsCustomWindowSizes())
        {
            nativeProxy.resizeWindow(filter.viewSize)
        }
    }

    fun temporarilySuppressSessionStateIndicators()
    {
        // Cancelling first means a new call restarts the suppression rather than running alongside
        // an earlier one. Each call launches on a fresh `MainScope`.
        stateIndicatorSuppressionJob?.cancel()
        stateIndicatorSuppressionJob = MainScope().launch {
            suppressStateIndicatorsBriefly()
        }
    }

    override fun onFocusGained()
    {
        focusHandlers?.values?.forEach {
            it.onFocusGained()
        }
    }

    override fun onFocusLost()
    {
        focusHandlers?.values?.forEach {
            it.onFocusLost()
        }
    }

    fun addFocusHandler(key: String, handler: AppFocusHandler)
    {
        if(focusHandlers == null)
        {
            focusHandlers = mutableMapOf()
        }
        // A handler added under an existing key replaces the earlier one.
        focusHandlers!![key] = handler
    }

    fun removeFocusHandler(key: String)
    {
        focusHandlers?.let{
            it.remove(key)
            if(it.isEmpty())
            {
                focusHandlers = null
            }
        }
    }

    fun showRestartScreen(message: String)
    {
        restartMessage = message
    }


    fun loginRequired(message: String? = null)
    {
        // `loginMessage` is not observable state, so it is set before `loadState` so that UI
        // reacting to the state change reads the new message.
        loginMessage = message
        loadState = AppDataLoadState.LOGIN_REQUIRED
    }

    private val mutex = Mutex()



    fun showDialogMessage(text: String)
    {
        showDialog {
            DialogMessage(text)
        }
    }
}
