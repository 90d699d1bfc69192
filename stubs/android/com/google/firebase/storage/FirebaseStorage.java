/*
 * Small working replacement of Firebase Storage (com.google.firebase.storage), which is not served here.
 * putFile keeps the file's bytes in memory, in this process; their download URL is
 * http://127.0.0.1:<port>/<path>, answered by a tiny HTTP server on the loopback that starts with the
 * first download URL. The files are read through the ContentResolver of the Application that
 * ActivityThread.currentApplication() gives (the device and Robolectric both have it).
 */
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {

    private static FirebaseStorage instancia;

    final Map<String, byte[]> archivos = new ConcurrentHashMap<>();
    final Map<String, String> tipos = new ConcurrentHashMap<>();
    private ServerSocket servidor;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instancia == null) {
            instancia = new FirebaseStorage();
        }
        return instancia;
    }

    public StorageReference getReference(String location) {
        return new StorageReference(this, "").child(location);
    }

    synchronized String url(String ruta) throws Exception {
        if (servidor == null) {
            // Port 0 takes a free port, so a URL works only while this process runs; Firebase's
            // download URLs outlast the app.
            servidor = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread hilo = new Thread(this::servir, "FirebaseStorage-http");
            hilo.setDaemon(true);
            hilo.start();
        }
        return "http://127.0.0.1:" + servidor.getLocalPort() + "/" + Uri.encode(ruta, "/");
    }

    // GET /<path> -> the bytes kept for that path, or 404
    private void servir() {
        while (true) {
            try (Socket s = servidor.accept()) {
                BufferedReader entrada = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                String linea = entrada.readLine();
                while (true) {
                    String cabecera = entrada.readLine();
                    if (cabecera == null || cabecera.isEmpty()) break;
                }
                String ruta = linea == null ? "" : linea.split(" ")[1];
                // The query string is dropped, including the token a Firebase download URL
                // carries, and only the path picks the bytes.
                if (ruta.contains("?")) ruta = ruta.substring(0, ruta.indexOf('?'));
                ruta = Uri.decode(ruta.substring(1));
                byte[] datos = archivos.get(ruta);
                OutputStream salida = s.getOutputStream();
                if (datos == null) {
                    salida.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    salida.write(("HTTP/1.1 200 OK\r\nContent-Type: " + tipos.get(ruta) + "\r\nContent-Length: " + datos.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    salida.write(datos);
                }
                salida.flush();
            } catch (Exception e) {
                if (servidor.isClosed()) return;
            }
        }
    }

    static Context aplicacion() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
