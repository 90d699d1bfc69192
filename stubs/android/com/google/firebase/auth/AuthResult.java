/* Stand-in for Firebase Auth's AuthResult: the result of the anonymous sign-in (the app reads none of its members). */
package com.google.firebase.auth;

/**
 * A memberless class here; the real AuthResult is an interface with getUser().
 */
public class AuthResult {

    AuthResult() {
    }
}
