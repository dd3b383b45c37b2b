/*
 * Tests each job of PivoMicSdk against Robolectric's Bluetooth shadows: scanning, connecting and
 * disconnecting, the bytes each command writes, and writing with no headset connected. The helper
 * report passes addresses to the running scan. The helper connect builds on it to reach a
 * connected headset named "Mic" and returns its shadow GATT. The helper written turns that GATT's
 * last write into hex text for the asserts.
 */
package app.pivo.android.micsdk

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import app.pivo.android.micsdk.util.Bypass
import app.pivo.android.micsdk.util.LED
import app.pivo.android.micsdk.util.MicMode
import app.pivo.android.micsdk.util.Noise
import app.pivo.android.micsdk.util.Sound
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt
import java.util.UUID

private const val A = "00:11:22:33:44:55"
private const val B = "00:11:22:33:44:66"

/**
 * Runs the SDK's jobs with Robolectric's Bluetooth shadows as the phone and the headset
 */
@RunWith(RobolectricTestRunner::class)
class PivoMicSdkTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with its own SDK and no scan
     * or connection.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
    private val sdk = PivoMicSdk(context)

    /** Reports a device for each address to the running scan */
    private fun report(vararg addresses: String) {
        // Only works after sdk.scan(), and only while exactly one scan is running.
        val callback = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
        addresses.forEach { callback.onScanResult(1, ScanResult(adapter.getRemoteDevice(it), null, 0, 0)) }
    }

    /** Connects to a headset "Mic" whose service holds a read-only, then a writable characteristic */
    private fun connect(): ShadowBluetoothGatt {
        sdk.scan()
        report(A)
        // A single report of A yields exactly one headset.
        val headset = sdk.getScannedDevices().single()
        // The name is set after the scan, which still shows here because getName reads device.name
        // each time it is called.
        shadowOf(headset.device).setName("Mic")
        sdk.connectTo(headset)
        val gatt = shadowOf(shadowOf(headset.device).bluetoothGatts.last())
        val service = BluetoothGattService(UUID.randomUUID(), 0)
        // The read-only characteristic comes first, so the writes only land if the listener skips
        // it and picks the writable one.
        for (property in intArrayOf(BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PROPERTY_WRITE)) {
            service.addCharacteristic(BluetoothGattCharacteristic(UUID.randomUUID(), property, 0))
        }
        gatt.addDiscoverableService(service)
        gatt.notifyConnection(A)
        return gatt
    }

    /**
     * Null if nothing has been written. For example, the bytes 0x05 and 0xBF become "05 BF".
     */
    private fun written(gatt: ShadowBluetoothGatt) = gatt.latestWrittenBytes?.joinToString(" ") { "%02X".format(it) }

    @Test
    fun scanListsEachHeadsetOnceAndCancelStopsIt() {
        sdk.scan()
        // A is reported twice but must appear once, and in first-report order.
        report(A, B, A)
        assertEquals(listOf(A, B), sdk.getScannedDevices().map { it.device.address })
        sdk.cancelScan()
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())
        sdk.scan()
        // A new scan drops the previous results.
        assertTrue(sdk.getScannedDevices().isEmpty())
    }

    @Test
    fun connectThenDisconnect() {
        assertNull(sdk.getName())
        connect()
        assertTrue(sdk.isConnected())
        assertEquals("Mic", sdk.getName())
        sdk.disconnect()
        assertFalse(sdk.isConnected())
        assertNull(sdk.getName())
    }

    @Test
    fun changeNameWritesHeaderAndCharactersButNotAnEmptyName() {
        val gatt = connect()
        sdk.changeName("")
        // Stays null because nothing has been written on this GATT yet.
        assertNull(written(gatt))
        sdk.changeName("ab")
        // The header "05 BF" is followed by "7F 02 00", then 61 and 62, the ASCII codes of "a" and
        // "b".
        assertEquals("05 BF 7F 02 00 61 62", written(gatt))
    }

    @Test
    fun fixedCommandsWriteTheirSixBytes() {
        val gatt = connect()
        // Each command replaces latestWrittenBytes, so each assert sees only the write of that
        // command.
        mapOf<() -> Unit, String>(
            sdk::getDeviceInfo to "03 00 00 00",
            sdk::requestBatteryLevel to "04 00 00 00",
            { sdk.switchLED(LED.RANDOM) } to "10 00 00 06",
            { sdk.switchNoise(Noise.ENABLED) } to "11 00 00 01",
            { sdk.switchSound(Sound.ONE) } to "12 00 00 01",
            { sdk.selectMicMode(MicMode.MODE255) } to "13 00 00 FF",
            { sdk.setBypassMode(Bypass.OFF) } to "14 00 00 A1",
            sdk::requestMacAddress to "1B 00 00 00",
            sdk::requestSerialNumber to "1C 00 00 00",
            sdk::getDeviceStatus to "1D 00 00 00",
        ).forEach { (command, bytes) ->
            command()
            assertEquals("05 BF $bytes", written(gatt))
        }
    }

    @Test
    fun commandWithNoHeadsetConnectedWritesNothing() {
        val gatt = connect()
        // The disconnect makes BleListener clear its GATT and characteristic, so isConnected turns
        // false and the next command must reach no write.
        gatt.notifyDisconnection(A)
        assertFalse(sdk.isConnected())
        sdk.requestBatteryLevel()
        assertNull(written(gatt))
    }
}
