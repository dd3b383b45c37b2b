package a.a.a.a.b.a

import a.a.a.a.b.b.a.BleListener
import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import app.pivo.android.micsdk.util.PivoMicDevice

/**
 * The Bluetooth LE connection to a headset
 * @param context - Gives the [BluetoothManager] whose adapter scans and connects
 * @param bondingListener - The GATT callback of the connection
 */
@SuppressLint("MissingPermission")
class BleConnectionImpl(private val context: Context, private val bondingListener: BleListener) {

    /**
     * Bluetooth is taken to be present: a device without it has no BluetoothManager, and this cast
     * throws.
     */
    private val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    /** The headsets found by the last scan, by address */
    private val scanned = LinkedHashMap<String, PivoMicDevice>()

    private var gatt: BluetoothGatt? = null

    private var headset: PivoMicDevice? = null

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // getOrPut keeps the first result per address, so repeated advertisements list a
            // headset once, in order of first sighting.
            scanned.getOrPut(result.device.address) { PivoMicDevice(result.device) }
        }
    }

    fun scan() {
        // Cleared before starting, so the list holds only headsets seen by this scan.
        scanned.clear()
        adapter.bluetoothLeScanner?.startScan(scanCallback)
    }

    fun cancelScan() {
        adapter.bluetoothLeScanner?.stopScan(scanCallback)
    }

    fun getScannedDevices(): List<PivoMicDevice> = scanned.values.toList()

    fun connectTo(headset: PivoMicDevice) {
        // Closes the earlier connection first, so a second connectTo leaves no GATT open.
        gatt?.close()
        this.headset = headset
        gatt = headset.device.connectGatt(context, false, bondingListener)
    }

    fun disconnect() {
        gatt?.disconnect()
        gatt?.close()
        // Clearing it alone makes isConnected false, whatever the listener still holds.
        gatt = null
    }

    /** Writes [bytes] to the connected headset's command characteristic */
    @Suppress("DEPRECATION")
    fun send(bytes: ByteArray) {
        // Until discovery has found a writable characteristic, the bytes are dropped without
        // error.
        val characteristic = bondingListener.characteristic ?: return
        characteristic.value = bytes
        gatt?.writeCharacteristic(characteristic)
    }

    /**
     * Needs the listener to report this same GATT, so a GATT from an earlier connectTo counts as
     * disconnected.
     */
    fun isConnected(): Boolean = gatt != null && bondingListener.connectedGatt == gatt

    fun connectedDevice(): PivoMicDevice? = if (isConnected()) headset else null
}
