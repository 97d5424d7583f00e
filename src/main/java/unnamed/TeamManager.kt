/*
 * Calls Firebase HTTPS callable functions in the us-west1 region to create a team from a Team
 * object and to delete a team by its id.
 */
package unnamed

import data.Team
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.functions.HttpsCallableReference
import dev.gitlive.firebase.functions.HttpsCallableResult
import dev.gitlive.firebase.functions.functions

object TeamManager {
    suspend fun createTeam(
        team: Team
    ): String {
        val callTeam: HttpsCallableReference =
            Firebase.functions(region = "us-west1").httpsCallable(
                "createTeam"
            )

        val response: HttpsCallableResult = callTeam(team)

        // The reply is decoded as a String, the type inferred from the return type.
        return response.data()
    }

    suspend fun deleteTeamAndAssociatedData(
        teamId: String
    ) {
        val callTeam: HttpsCallableReference =
            Firebase.functions(region = "us-west1").httpsCallable("deleteTeam")
        callTeam(teamId)
    }
}
