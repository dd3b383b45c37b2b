package app.pivo.android.micsdk.util

/**
 * Whether the headset cancels noise
 */
enum class Noise { DISABLED, ENABLED }
