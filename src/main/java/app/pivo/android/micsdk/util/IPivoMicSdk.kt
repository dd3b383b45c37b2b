package app.pivo.android.micsdk.util

/**
 * The functionality of the SDK: finding a headset, connecting to it and sending it commands
 */
interface IPivoMicSdk {
    /**
     * Each scan starts with an empty list of headsets.
     */
    fun scan()

    /**
     * @return the headsets found by the running or last scan, each once
     */
    fun getScannedDevices(): List<PivoMicDevice>

    fun cancelScan()
    fun connectTo(headset: PivoMicDevice)
    fun disconnect()
    /**
     * An empty name sends nothing.
     */
    fun changeName(name: String)
    fun getDeviceInfo()
    fun requestBatteryLevel()
    fun switchLED(led: LED)
    fun switchNoise(noise: Noise)
    fun switchSound(sound: Sound)
    fun requestMacAddress()
    fun requestSerialNumber()
    fun getDeviceStatus()
    fun selectMicMode(micMode: MicMode)
    fun setBypassMode(mode: Bypass)
    fun isConnected(): Boolean
    /**
     * Null while no headset is connected.
     */
    fun getName(): String?
}
