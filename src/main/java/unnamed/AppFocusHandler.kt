/*
 * Contract with one callback for focus gained and one for focus lost.
 */
package unnamed

interface AppFocusHandler {
    fun onFocusGained()
    fun onFocusLost()
}
