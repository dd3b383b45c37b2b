package app.pivo.android.micsdk.util

/**
 * The headset's microphone modes
 */
enum class MicMode { MODE1, MODE2, MODE3, MODE255 }
