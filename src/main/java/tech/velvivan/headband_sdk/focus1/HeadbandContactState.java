/*
 * Native contact-state codes index these constants by position, so the order must stay fixed.
 */
package tech.velvivan.headband_sdk.focus1;

public enum HeadbandContactState {
    CONTACT,
    NO_CONTACT,
    CHECKING_CONTACT_STATE
}
