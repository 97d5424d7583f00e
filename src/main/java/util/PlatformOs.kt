package util

enum class PlatformOs {
    ANDROID,
    IOS,
    MAC,
    WINDOWS,
    LINUX
}
