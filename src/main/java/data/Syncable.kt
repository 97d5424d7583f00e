/*
 * Identifiable records carrying a modification timestamp and a deleted flag.
 */
package data

interface Syncable: Identifiable {
    var lastModTime: Long
    var deleted: Boolean
}
