/*
 * Contract for objects carrying only a mutable FirestoreId.
 */
package data

interface Identifiable {
    var id : FirestoreId
}
