/* Stand-in for Firebase Auth's FirebaseUser: the local anonymous user (the app reads none of its members). */
package com.google.firebase.auth;

public class FirebaseUser {

    /**
     * No uid or other members, unlike the real FirebaseUser.
     */
    FirebaseUser() {
    }
}
