package app.pivo.android.micsdk.util

/**
 * The colours of the headset's LED
 */
enum class LED { OFF, WHITE, RED, GREEN, BLUE, ALTERNATE, RANDOM }
