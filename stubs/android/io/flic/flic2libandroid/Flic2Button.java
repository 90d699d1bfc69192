/*
 * Stand-in for the Flic 2 library's Flic2Button: connect() and addListener() as the app calls them;
 * toString() is the button's Bluetooth address (the app keys its button actions by String.valueOf(button)).
 * No Bluetooth: the ...Prueba methods let a test connect, disconnect and press the button, calling the
 * listeners as a real button would.
 */
package io.flic.flic2libandroid;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Flic2Button {

    private final Flic2Manager manager;
    private final String bdAddr;
    private final List<Flic2ButtonListener> listeners = new CopyOnWriteArrayList<>();

    Flic2Button(Flic2Manager manager, String bdAddr) {
        this.manager = manager;
        this.bdAddr = bdAddr;
    }

    /** Nothing to reach here; conectarPrueba() plays the connection. */
    public void connect() {
    }

    public void addListener(Flic2ButtonListener listener) {
        listeners.add(listener);
    }

    @Override
    public String toString() {
        return bdAddr;
    }

    // ---- for tests
    public void conectarPrueba() {
        manager.handler.post(() -> {
            for (Flic2ButtonListener l : listeners) {
                l.onConnect(this);
                l.onReady(this, System.currentTimeMillis());
            }
        });
    }

    public void desconectarPrueba() {
        manager.handler.post(() -> {
            for (Flic2ButtonListener l : listeners) l.onDisconnect(this);
        });
    }

    public void clicPrueba() {
        pulsar(1, false);
    }

    public void dobleClicPrueba() {
        pulsar(2, false);
    }

    public void mantenerPrueba() {
        pulsar(0, true);
    }

    // each click is reported on release, then the single/double/hold decision
    private void pulsar(int clics, boolean mantenido) {
        manager.handler.post(() -> {
            long t = System.currentTimeMillis();
            for (Flic2ButtonListener l : listeners) {
                for (int i = 0; i < clics; i++) l.onButtonClickOrHold(this, false, true, t, true, false);
                if (mantenido) l.onButtonClickOrHold(this, false, true, t, false, true);
                l.onButtonSingleOrDoubleClickOrHold(this, false, true, t, clics == 1, clics == 2, mantenido);
            }
        });
    }
}
