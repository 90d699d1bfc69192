/*
 * Small working replacement of Firebase Realtime Database: DatabaseReference, a path in the in-memory
 * tree of FirebaseDatabase. Writes complete at once; the returned Task is already done.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String ruta;

    DatabaseReference(FirebaseDatabase database, String ruta) {
        this.database = database;
        this.ruta = ruta;
    }

    /**
     * Key characters that Firebase forbids (. # $ [ ]) are not checked here; Firebase's child()
     * throws on them.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.unir(ruta, pathString));
    }

    /** A child with a new key; keys sort in the order they were made. */
    public DatabaseReference push() {
        return child(database.nuevaClave());
    }

    public String getKey() {
        return FirebaseDatabase.ultimo(ruta);
    }

    public Task<Void> setValue(Object value) {
        Map<String, Object> cambio = new HashMap<>();
        cambio.put(ruta, value);
        database.escribir(cambio);
        return Tasks.forResult(null);
    }

    /** Each key is a path relative to this one; only those children are replaced. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> cambios = new LinkedHashMap<>();
        // Entries are written one after another in the map's order; Firebase instead rejects an
        // update whose paths overlap.
        for (Map.Entry<String, Object> e : update.entrySet()) {
            cambios.put(FirebaseDatabase.unir(ruta, e.getKey()), e.getValue());
        }
        database.escribir(cambios);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.agregar(new FirebaseDatabase.Escucha(ruta, listener, null));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.unaVez(ruta, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.agregar(new FirebaseDatabase.Escucha(ruta, null, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.quitar(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.quitar(listener);
    }
}
