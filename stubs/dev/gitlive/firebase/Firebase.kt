// Stand-in for the Firebase core object: the receiver of the auth, firestore and functions entry points.
package dev.gitlive.firebase

object Firebase
