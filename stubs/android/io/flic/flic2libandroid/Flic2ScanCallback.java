/* Stand-in for the Flic 2 library's Flic2ScanCallback: the callbacks and the result code the app uses. */
package io.flic.flic2libandroid;

public interface Flic2ScanCallback {
    int RESULT_SUCCESS = 0;

    void onDiscoveredAlreadyPairedButton(Flic2Button button);

    void onDiscovered(String bdAddr);

    void onConnected();

    void onComplete(int result, int subCode, Flic2Button button);
}
