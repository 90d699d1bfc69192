/*
 * Stand-in for Firebase Realtime Database's ChildEventListener: the callbacks the app implements.
 * The replacement calls onChildAdded, onChildChanged and onChildRemoved; children never move
 * (they are ordered by key) and nothing is cancelled.
 */
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
