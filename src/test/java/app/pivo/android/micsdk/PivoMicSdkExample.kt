/*
 * Runs the SDK from start to end against Robolectric's Bluetooth shadows and prints what it sees.
 * It scans and reports two named headsets, connects to the first, and gives that headset a service
 * with a writable characteristic. It then prints the bytes that a few commands write, and
 * disconnects. It asserts nothing, so it only shows output.
 */
package app.pivo.android.micsdk

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import app.pivo.android.micsdk.util.Bypass
import app.pivo.android.micsdk.util.LED
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * The SDK from start to end, with Robolectric's Bluetooth shadows as the phone and two headsets
 */
@RunWith(RobolectricTestRunner::class)
class PivoMicSdkExample {

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
        val sdk = PivoMicSdk(context)
        sdk.scan()
        // single() throws unless the scan started by sdk.scan() is the only callback the shadow
        // scanner holds.
        val scan = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
        for ((address, name) in listOf("00:00:00:00:00:01" to "Mic 1", "00:00:00:00:00:02" to "Mic 2")) {
            val device = adapter.getRemoteDevice(address)
            shadowOf(device).setName(name)
            // Each device is passed to the scan callback here, with RSSI -50 and timestamp 0.
            scan.onScanResult(1, ScanResult(device, null, -50, 0))
        }
        println("Found: " + sdk.getScannedDevices().map { it.getName() })
        sdk.cancelScan()

        // The tests expect the scan list in report order, so this is "Mic 1".
        val headset = sdk.getScannedDevices().first()
        sdk.connectTo(headset)
        // last() is the GATT that connectTo just opened.
        val gatt = shadowOf(shadowOf(headset.device).bluetoothGatts.last())
        val service = BluetoothGattService(UUID.randomUUID(), 0)
        service.addCharacteristic(BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0))
        // The service is added before notifyConnection. The connected state makes BleListener
        // discover services and pick the first writable characteristic, and commands are written
        // to that characteristic.
        gatt.addDiscoverableService(service)
        gatt.notifyConnection(headset.device.address)
        println("Connected: ${sdk.isConnected()}, name: ${sdk.getName()}")

        // Prints the last bytes written to the shadow GATT as two-digit upper-case hex separated
        // by spaces.
        val sent = { call: String -> println("$call: " + gatt.latestWrittenBytes.joinToString(" ") { "%02X".format(it) }) }
        sdk.changeName("Mic")
        sent("changeName")
        sdk.switchLED(LED.RED)
        sent("switchLED")
        sdk.requestBatteryLevel()
        sent("requestBatteryLevel")
        sdk.setBypassMode(Bypass.ON)
        sent("setBypassMode")
        sdk.disconnect()
        println("Disconnected, connected: ${sdk.isConnected()}")
    }
}
