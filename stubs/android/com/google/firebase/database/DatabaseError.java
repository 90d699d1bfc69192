/* Stand-in for Firebase Realtime Database's DatabaseError; the in-memory replacement never cancels a listener. */
package com.google.firebase.database;

public class DatabaseError {

    /**
     * Only a message is kept here; Firebase's DatabaseError also carries a code and details.
     */
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
