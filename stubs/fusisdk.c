/* Stand-in for libfusisdk.so, the native library of the Focus1 headband (a device that isn't
 * here), with only the functions that FusiSDK.java calls. It keeps each created device's info,
 * settings and callbacks. The device_* functions at the end play the headband's side, for the
 * example and the tests (stubs/java/fusisdk/FusiDevice.java). */
#include <stdlib.h>
#include <string.h>

enum { CONNECTING, CONNECTED, INTERRUPTED, DISCONNECTED };

typedef struct { const char *mac, *name, *ip; } FusiDeviceInfo;
typedef struct { double *data; int size; } EEGData;
typedef struct { double alpha, theta, delta, gamma, low_beta, high_beta; } EEGStats;

typedef void (*state_callback)(const char *id, int state);
typedef void (*value_callback)(const char *id, double value);
typedef void (*eeg_data_callback)(const char *id, EEGData *data);
typedef void (*eeg_stats_callback)(const char *id, EEGStats *stats);
typedef void (*error_callback)(const char *id, const char *message);
typedef void (*noise_callback)(const char *id);

typedef struct Device {
    char *mac, *name, *ip;
    char firmware_version[32];
    double battery_level;
    int connectivity, impedance_test_enabled, led_color;
    double *eeg_buffer;
    state_callback connection, contact_state;
    value_callback attention, meditation;
    eeg_data_callback eeg_data;
    eeg_stats_callback eeg_stats;
    noise_callback powerband_noise;
    error_callback error;
    struct Device *next;
} Device;

static Device *devices; /* newest first */

Device *fusi_device_create(FusiDeviceInfo info) {
    Device *d = calloc(1, sizeof *d);
    d->mac = strdup(info.mac ? info.mac : "");
    d->name = strdup(info.name ? info.name : "");
    d->ip = strdup(info.ip ? info.ip : "");
    d->connectivity = DISCONNECTED;
    d->next = devices;
    devices = d;
    return d;
}

int fusi_connect(Device *d, state_callback callback, int ms) {
    d->connection = callback;
    d->connectivity = CONNECTED;
    if (callback) callback(d->mac, CONNECTED);
    return 0;
}

int fusi_disconnect(Device *d) {
    d->connectivity = DISCONNECTED;
    return 0;
}

const char *get_firmware_version(Device *d) { return d->firmware_version; }

double get_battery_level(Device *d) { return d->battery_level; }

void set_impedance_test_enabled(Device *d, int is_enabled) { d->impedance_test_enabled = is_enabled; }

int set_device_connection_callback(Device *d, state_callback c) { d->connection = c; return 0; }

int set_device_contact_state_callback(Device *d, state_callback c) { d->contact_state = c; return 0; }

int set_attention_callback(Device *d, value_callback c) { d->attention = c; return 0; }

int set_meditation_callback(Device *d, value_callback c) { d->meditation = c; return 0; }

int set_eeg_data_callback(Device *d, eeg_data_callback c) { d->eeg_data = c; return 0; }

int set_eeg_stats_callback(Device *d, eeg_stats_callback c) { d->eeg_stats = c; return 0; }

int set_powerband_noise_callback(Device *d, noise_callback c) { d->powerband_noise = c; return 0; }

int set_error_callback(Device *d, error_callback c) { d->error = c; return 0; }

int fusi_set_forehead_led_color(Device *d, int rgb) { d->led_color = rgb; return 0; }

/* The headband's side. */

static Device *find(const char *mac) {
    for (Device *d = devices; d; d = d->next)
        if (strcmp(d->mac, mac) == 0) return d;
    return NULL;
}

void device_set_battery_level(const char *mac, double level) {
    Device *d = find(mac);
    if (d) d->battery_level = level;
}

void device_set_firmware_version(const char *mac, const char *version) {
    Device *d = find(mac);
    if (d) strncpy(d->firmware_version, version, sizeof d->firmware_version - 1);
}

void device_send_contact_state(const char *mac, int state) {
    Device *d = find(mac);
    if (d && d->contact_state) d->contact_state(d->mac, state);
}

void device_send_attention(const char *mac, double value) {
    Device *d = find(mac);
    if (d && d->attention) d->attention(d->mac, value);
}

void device_send_meditation(const char *mac, double value) {
    Device *d = find(mac);
    if (d && d->meditation) d->meditation(d->mac, value);
}

/* Every block goes through the device's one buffer, valid only while the callback runs. */
void device_send_eeg_data(const char *mac, const double *data, int size) {
    Device *d = find(mac);
    if (!d || !d->eeg_data) return;
    d->eeg_buffer = realloc(d->eeg_buffer, size * sizeof *data);
    EEGData eeg = { memcpy(d->eeg_buffer, data, size * sizeof *data), size };
    d->eeg_data(d->mac, &eeg);
}

void device_send_eeg_stats(const char *mac, double alpha, double theta, double delta, double gamma,
                           double low_beta, double high_beta) {
    Device *d = find(mac);
    EEGStats stats = { alpha, theta, delta, gamma, low_beta, high_beta };
    if (d && d->eeg_stats) d->eeg_stats(d->mac, &stats);
}

void device_send_powerband_noise(const char *mac) {
    Device *d = find(mac);
    if (d && d->powerband_noise) d->powerband_noise(d->mac);
}

int device_led_color(const char *mac) {
    Device *d = find(mac);
    return d ? d->led_color : 0;
}

int device_impedance_test_enabled(const char *mac) {
    Device *d = find(mac);
    return d ? d->impedance_test_enabled : 0;
}
