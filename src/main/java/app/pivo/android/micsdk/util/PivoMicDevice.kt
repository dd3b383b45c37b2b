package app.pivo.android.micsdk.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice

/**
 * A headset found by a scan
 * @param device - The headset's Bluetooth device
 */
class PivoMicDevice(val device: BluetoothDevice) {

    /** @return the headset's name, or null where it has none */
    @SuppressLint("MissingPermission")
    fun getName(): String? = device.name
}
