/*
 * Contract for objects with a mutable FirestoreId and a mutable name.
 */
package data

interface IdNamed {
    var id: FirestoreId
    var name: String
}
