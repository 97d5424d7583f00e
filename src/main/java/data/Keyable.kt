/*
 * Contract for types that carry an integer key which callers can read and reassign.
 */
package data

interface Keyable {
    var key: Int
}
