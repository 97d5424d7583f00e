/*
 * Lists four load stages; onUserLoaded sets LOADED once first-load setup finishes.
 */
package unnamed

enum class AppDataLoadState {
    INITIALIZING,
    LOGIN_REQUIRED,
    LOADING,
    LOADED,
}
