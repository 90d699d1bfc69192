/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid is excluded from the build: a
 * real token needs Google Play services). getToken() gives a token made once on the device and kept in
 * the SharedPreferences file "FirebaseInstanceId" of the Application, which comes from
 * ActivityThread.currentApplication() (present on the device and under Robolectric), so the app needs
 * no change.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instancia = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instancia;
    }

    public synchronized String getToken() {
        try {
            Context aplicacion = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            SharedPreferences preferencias = aplicacion.getSharedPreferences("FirebaseInstanceId", Context.MODE_PRIVATE);
            String token = preferencias.getString("token", null);
            if (token == null) {
                // This gives a random 32-hex-character string, not a token that Firebase Cloud
                // Messaging knows.
                token = UUID.randomUUID().toString().replace("-", "");
                preferencias.edit().putString("token", token).apply();
            }
            return token;
        } catch (Exception e) {
            return null;
        }
    }
}
