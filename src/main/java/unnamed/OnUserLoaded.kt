/*
 * Copies the loaded user record into AppData. On the first load it stores the team claims, starts
 * loading each data set from Firestore, selects the initial filter and marks loading LOADED. On
 * later loads it acts only when the teams changed: it disconnects four data sets, refreshes the
 * claims, then reloads them, with isUpdatingAuth set throughout.
 */
package unnamed

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore

internal suspend fun onUserLoaded(isFirstLoad: Boolean, claims: Map<String, Any?>) {
    // Kept so the teams before this update can be compared below.
    val prevUserVals = AppData.user
    // Needs userData to hold at least one item; the first one becomes the user.
    AppData.user = AppData.userData.items[0]

    if (isFirstLoad) {
        // The "t" claim holds the user's teams
        AppData.userData.items[0].teams = claims["t"] as List<String>
        val db = Firebase.firestore
        AppData.teamData.load(AppData.user, db)
        AppData.filterData.load(AppData.user, db)
        AppData.taskData.load(AppData.user, db)
        AppData.tagConfigData.load(AppData.user, db)
        AppData.tagValueDetailsData.load(AppData.user, db)
        AppData.relUserData.initAndLoad()
        AppData.teamInviteData.initAndLoad()
        AppData.selectInitialFilter()
        AppData.loadState = AppDataLoadState.LOADED
    }
    else {
        // Reload data if the user's teams changed
        if (AppData.user.teams != prevUserVals.teams) {
            // Stays true for the whole reload; the finally block clears it even if a step throws.
            AppData.isUpdatingAuth = true
            try {
                AppData.teamData.disconnect()
                AppData.taskData.disconnect()
                AppData.tagConfigData.disconnect()
                AppData.tagValueDetailsData.disconnect()

                // Runs after the disconnects and before the reloads; filterData is neither
                // disconnected nor reloaded on this path.
                AppData.loadUpdatedClaimsWithRetries()

                // Reload the disconnected data with the updated claims
                val db = Firebase.firestore
                AppData.teamData.load(AppData.user, db)
                AppData.taskData.load(AppData.user, db)
                AppData.tagConfigData.load(AppData.user, db)
                AppData.tagValueDetailsData.load(AppData.user, db)
                AppData.relUserData.loadLatestData()
                AppData.teamInviteData.loadLatestData()
            }
            finally {
                AppData.isUpdatingAuth = false
            }
        }
    }
}
