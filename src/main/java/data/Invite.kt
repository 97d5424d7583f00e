/*
 * Serializable invite holding a nullable user id and a nullable email.
 */
package data

import kotlinx.serialization.Serializable

@Serializable
class Invite(val userId: FirestoreId?, val email: String?) {
}
