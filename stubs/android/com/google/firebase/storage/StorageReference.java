/*
 * Small working replacement of Firebase Storage: StorageReference, a path in FirebaseStorage's in-memory
 * store. putFile reads the Uri through the ContentResolver on a background thread; getDownloadUrl gives
 * the loopback URL that serves those bytes.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Uploads stay in this process's memory rather than going to Firebase Storage. putFile offers no
 * progress, pause or cancel, and a missing object fails with a plain Exception where the library
 * gives a StorageException.
 */
public class StorageReference {

    private final FirebaseStorage storage;
    private final String ruta;

    StorageReference(FirebaseStorage storage, String ruta) {
        this.storage = storage;
        this.ruta = ruta;
    }

    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(ruta);
        for (String parte : pathString.split("/")) {
            if (parte.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(parte);
        }
        return new StorageReference(storage, sb.toString());
    }

    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> fuente = new TaskCompletionSource<>();
        new Thread(() -> {
            try (InputStream entrada = FirebaseStorage.aplicacion().getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream datos = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                for (int n; (n = entrada.read(b)) > 0; ) datos.write(b, 0, n);
                String tipo = FirebaseStorage.aplicacion().getContentResolver().getType(uri);
                storage.tipos.put(ruta, tipo != null ? tipo : "application/octet-stream");
                storage.archivos.put(ruta, datos.toByteArray());
                fuente.setResult(new UploadTask.TaskSnapshot(this));
            } catch (Exception e) {
                fuente.setException(e);
            }
        }).start();
        return new UploadTask(fuente.getTask());
    }

    public Task<Uri> getDownloadUrl() {
        if (!storage.archivos.containsKey(ruta)) {
            return Tasks.forException(new Exception("Object does not exist at location."));
        }
        try {
            return Tasks.forResult(Uri.parse(storage.url(ruta)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
