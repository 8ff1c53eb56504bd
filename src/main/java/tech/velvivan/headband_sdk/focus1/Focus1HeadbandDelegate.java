/*
 * Receives headband events; Focus1Headband posts every call through MainThreadHandler, so
 * implementations run on the main thread.
 */
package tech.velvivan.headband_sdk.focus1;

public interface Focus1HeadbandDelegate {
    void onConnectivityChanged(HeadbandConnectivity state);

    void onContactStateChange(HeadbandContactState state);

    void onAttention(double val);

    void onMeditation(double val);

    void onEEGData(FusiEEGData.ByReference data);

    void onEEGStats(FusiEEGStats.ByReference data);

    void onSignalQualityWarning();
}
