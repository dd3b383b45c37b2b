package app.pivo.android.micsdk.util

/**
 * The headset's sound settings
 */
enum class Sound { ONE, TWO, THREE, FOUR, FIVE, SIX }
