package app.pivo.android.micsdk.util

/**
 * The headset's bypass mode
 */
enum class Bypass { ON, OFF }
