package a.a.a.a.b.b.a

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile

/**
 * The GATT callback of the connection: it follows the connection's state and picks the
 * characteristic that commands are written to
 */
@SuppressLint("MissingPermission")
class BleListener : BluetoothGattCallback() {

    /** The GATT whose headset is connected, or null */
    var connectedGatt: BluetoothGatt? = null
        private set

    /** The first writable characteristic of the connected headset, or null */
    var characteristic: BluetoothGattCharacteristic? = null
        private set

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        // Every other state, connecting and disconnecting included, clears both fields, so
        // commands stop.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            connectedGatt = gatt
            // The characteristic is set only when discovery ends; commands sent before then write
            // nothing.
            gatt.discoverServices()
        } else {
            connectedGatt = null
            characteristic = null
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        val writable = BluetoothGattCharacteristic.PROPERTY_WRITE or
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
        // Takes the first characteristic, in service order, with either write property, skipping
        // read-only ones; null if none.
        characteristic = gatt.services.flatMap { it.characteristics }
            .firstOrNull { it.properties and writable != 0 }
    }
}
