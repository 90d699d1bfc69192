/*
 * Stand-in for Firebase Auth (com.google.firebase.auth), a sign-in service not reachable here:
 * signInAnonymously() always succeeds with one local user; getCurrentUser() gives it once signed in.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instancia;

    private FirebaseUser usuario;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instancia == null) {
            instancia = new FirebaseAuth();
        }
        return instancia;
    }

    public FirebaseUser getCurrentUser() {
        return usuario;
    }

    public Task<AuthResult> signInAnonymously() {
        if (usuario == null) {
            usuario = new FirebaseUser();
        }
        // The task is already complete; the real sign-in finishes later and can fail.
        return Tasks.forResult(new AuthResult());
    }
}
