package tech.velvivan.headband_sdk.focus1;

import bb.a_2;
import bb.b_2;

/**
 * Every callback from Focus1Headband is posted through MainThreadHandler.
 */
public interface Focus1HeadbandDelegate {
    void onConnectivityChanged(HeadbandConnectivity state);

    void onContactStateChange(HeadbandContactState state);

    void onAttention(double val);

    void onMeditation(double val);

    void onEEGData(a_2.a_3 data);

    void onEEGStats(b_2.a_2 data);

    void onSignalQualityWarning();
}
