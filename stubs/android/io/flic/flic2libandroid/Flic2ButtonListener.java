/* Stand-in for the Flic 2 library's Flic2ButtonListener: the callbacks the app overrides, doing nothing by default. */
package io.flic.flic2libandroid;

/**
 * Only five callbacks here; the Flic 2 library's listener declares more, such as onUnpaired.
 */
public abstract class Flic2ButtonListener {

    public void onButtonSingleOrDoubleClickOrHold(Flic2Button button, boolean wasQueued, boolean lastQueued,
                                                  long timestamp, boolean isSingleClick, boolean isDoubleClick,
                                                  boolean isHold) {
    }

    public void onButtonClickOrHold(Flic2Button button, boolean wasQueued, boolean lastQueued, long timestamp,
                                    boolean isClick, boolean isHold) {
    }

    public void onReady(Flic2Button button, long timestamp) {
    }

    public void onConnect(Flic2Button button) {
    }

    public void onDisconnect(Flic2Button button) {
    }
}
