/*
 * Native connectivity codes map to these constants by declaration order, so reordering them
 * changes the mapping.
 */
package tech.velvivan.headband_sdk.focus1;

public enum HeadbandConnectivity {
    CONNECTING,
    CONNECTED,
    INTERRUPTED,
    DISCONNECTED
}
