/*
 * Stand-in for the Flic 2 library's Flic2Manager (not served; a Bluetooth device): no Bluetooth at all.
 * It holds the buttons a test adds with agregarBotonPrueba; a scan finds only those. Callbacks run on the
 * Handler given to initAndGetInstance, as the library does.
 */
package io.flic.flic2libandroid;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class Flic2Manager {

    private static Flic2Manager instancia;

    private final Context context;
    final Handler handler;
    private final List<Flic2Button> botones = new ArrayList<>();
    private Flic2ScanCallback escaneo;

    private Flic2Manager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** One manager per application; a new Application (a new process or test) gets a new, empty one. */
    public static synchronized Flic2Manager initAndGetInstance(Context context, Handler handler) {
        if (instancia == null || instancia.context != context.getApplicationContext()) {
            instancia = new Flic2Manager(context.getApplicationContext(), handler);
        }
        return instancia;
    }

    public static synchronized Flic2Manager getInstance() {
        return instancia;
    }

    public synchronized List<Flic2Button> getButtons() {
        return new ArrayList<>(botones);
    }

    /** Without Bluetooth the scan only ends with stopScan or when a test adds a button. */
    public synchronized void startScan(Flic2ScanCallback callback) {
        escaneo = callback;
    }

    public synchronized void stopScan() {
        escaneo = null;
    }

    /**
     * For tests: a button with that Bluetooth address (String.valueOf(button) gives it) is paired.
     * While a scan runs, the scan finds it: onDiscovered, onConnected, onComplete(RESULT_SUCCESS, 0, button).
     */
    public synchronized Flic2Button agregarBotonPrueba(String bdAddr) {
        // Always adds a new button, even for an address already paired. Unlike the Flic 2 library,
        // this stub never calls onDiscoveredAlreadyPairedButton.
        Flic2Button boton = new Flic2Button(this, bdAddr);
        botones.add(boton);
        Flic2ScanCallback callback = escaneo;
        escaneo = null;
        if (callback != null) {
            handler.post(() -> {
                callback.onDiscovered(bdAddr);
                callback.onConnected();
                callback.onComplete(Flic2ScanCallback.RESULT_SUCCESS, 0, boton);
            });
        }
        return boton;
    }
}
