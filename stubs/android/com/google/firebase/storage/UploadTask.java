/*
 * Small working replacement of Firebase Storage's UploadTask: a Task (the real, served
 * com.google.android.gms.tasks) that completes when putFile has kept the bytes; its listeners run on
 * the main thread. TaskSnapshot gives the metadata and the reference the callers chain to.
 */
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Forwards its state and its success and failure listeners to the Task that putFile completes.
 * Unlike the library's UploadTask, it has no progress, pause or cancel, and methods it does not
 * forward, such as continueWithTask, keep Task's base behaviour, which throws
 * UnsupportedOperationException.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    public static class TaskSnapshot {
        private final StorageReference reference;

        TaskSnapshot(StorageReference reference) {
            this.reference = reference;
        }

        public StorageMetadata getMetadata() {
            return new StorageMetadata(reference);
        }

        public StorageReference getStorage() {
            return reference;
        }
    }

    private final Task<TaskSnapshot> tarea;

    UploadTask(Task<TaskSnapshot> tarea) {
        this.tarea = tarea;
    }

    @Override public boolean isComplete() { return tarea.isComplete(); }
    @Override public boolean isSuccessful() { return tarea.isSuccessful(); }
    @Override public boolean isCanceled() { return tarea.isCanceled(); }
    @Override public TaskSnapshot getResult() { return tarea.getResult(); }
    @Override public <X extends Throwable> TaskSnapshot getResult(Class<X> c) throws X { return tarea.getResult(c); }
    @Override public Exception getException() { return tarea.getException(); }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) {
        tarea.addOnSuccessListener(l);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor e, OnSuccessListener<? super TaskSnapshot> l) {
        tarea.addOnSuccessListener(e, l);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity a, OnSuccessListener<? super TaskSnapshot> l) {
        tarea.addOnSuccessListener(a, l);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener l) {
        tarea.addOnFailureListener(l);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor e, OnFailureListener l) {
        tarea.addOnFailureListener(e, l);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity a, OnFailureListener l) {
        tarea.addOnFailureListener(a, l);
        return this;
    }
}
