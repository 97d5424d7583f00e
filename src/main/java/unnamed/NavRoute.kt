package unnamed

/**
 * The app's screens; the label is shown in the navigation.
 */
enum class NavRoute(val label: String) {
    /**
     * Declaration order sets each entry's ordinal, so reordering entries changes their ordinals.
     */
    BOARD("Board"),
    TEAMS("Teams"),
    INVITES("Invites"),
    PROFILE("Profile"),
    ACCOUNT("Account"),
    BILLING("Billing"),
    USERS("Users"),
    EXPORT("Export"),
    IMPORT("Import")
}
