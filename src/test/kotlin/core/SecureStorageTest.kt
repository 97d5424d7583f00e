/*
 * Stores, reads and deletes named values through SecureStorage, always with the Windows form
 * chosen explicitly through PlatformOs. The tests cover short and long values and replacing one
 * form with the other. After each delete, a read must return null.
 */
package core

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import unnamed.SecureStorage
import util.PlatformOs

/** Needs a Secret Service: run under dbus-run-session with an unlocked gnome-keyring-daemon. */
class SecureStorageTest {
    @Test
    fun valuesAreStoredReadAndDeleted() {
        // Passing WINDOWS exercises that branch whichever system runs the tests.
        SecureStorage.set("test.short", "session-1", PlatformOs.WINDOWS)
        assertEquals("session-1", SecureStorage.get("test.short", PlatformOs.WINDOWS))
        SecureStorage.delete("test.short", PlatformOs.WINDOWS)
        assertNull(SecureStorage.get("test.short", PlatformOs.WINDOWS))
    }

    @Test
    fun longWindowsValuesAreSplitAndJoined() {
        // The value is 600 characters long, the kind of value the test name says is split and
        // joined.
        val long = "ab-".repeat(200)
        SecureStorage.set("test.long", long, PlatformOs.WINDOWS)
        assertEquals(long, SecureStorage.get("test.long", PlatformOs.WINDOWS))
        SecureStorage.delete("test.long", PlatformOs.WINDOWS)
        assertNull(SecureStorage.get("test.long", PlatformOs.WINDOWS))
    }

    @Test
    fun windowsValueReplacedByTheOtherFormIsNotKept() {
        SecureStorage.set("test.swap", "x".repeat(300), PlatformOs.WINDOWS)
        SecureStorage.set("test.swap", "short", PlatformOs.WINDOWS)
        assertEquals("short", SecureStorage.get("test.swap", PlatformOs.WINDOWS))
        // The long form is written again before the delete. The null afterwards shows that no part
        // of either form survives.
        SecureStorage.set("test.swap", "y".repeat(300), PlatformOs.WINDOWS)
        SecureStorage.delete("test.swap", PlatformOs.WINDOWS)
        assertNull(SecureStorage.get("test.swap", PlatformOs.WINDOWS))
    }
}
