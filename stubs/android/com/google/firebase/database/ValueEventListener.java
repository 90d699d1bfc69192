/* Stand-in for Firebase Realtime Database's ValueEventListener: the two callbacks the app implements. */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
