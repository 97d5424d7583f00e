package data

/**
 * A Firestore document id, or the id of a record kept by the server.
 */
typealias FirestoreId = String
