/*
 * Platforms the app tells apart. The desktop proxy reports Linux as WINDOWS.
 */
package util

enum class PlatformOs {
    ANDROID,
    MAC,
    WINDOWS
}
