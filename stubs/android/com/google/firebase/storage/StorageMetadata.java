/* Stand-in for Firebase Storage's StorageMetadata: the uploaded file's reference, as the callers check it. */
package com.google.firebase.storage;

public class StorageMetadata {

    /**
     * Only the reference is kept; Firebase's metadata also gives the name, size and content type.
     */
    private final StorageReference reference;

    StorageMetadata(StorageReference reference) {
        this.reference = reference;
    }

    public StorageReference getReference() {
        return reference;
    }
}
