/*
 * Pairs a document id with partial data of any type.
 */
package data

class FieldUpdate (val id: FirestoreId, val partialData: Any)
