/*
 * Exposes the SDK's public operations by forwarding each call to the connection held by one
 * MicController. Construction wires a BleConnectionImpl built from the given Context into that
 * controller, and every later method reaches the device through that connection. Scan, connect and
 * status calls pass straight through, while device commands are built here as byte arrays and
 * handed to the connection's send. Every call uses null-safe access, so with no connection set,
 * commands do nothing and queries return an empty list, false or null.
 */
package app.pivo.android.micsdk

import a.a.a.a.b.a.BleConnectionImpl
import a.a.a.a.b.b.a.BleListener

import android.content.Context

import app.pivo.android.micsdk.util.Bypass
import app.pivo.android.micsdk.util.IPivoMicSdk
import app.pivo.android.micsdk.util.LED
import app.pivo.android.micsdk.util.MicMode
import app.pivo.android.micsdk.util.Noise
import app.pivo.android.micsdk.util.PivoMicDevice
import app.pivo.android.micsdk.util.Sound

import a.a.a.a.b.c.MicController

/**
 * This class is used for external access to the functionallity of the SDK
 */
class PivoMicSdk(context: Context): IPivoMicSdk {
    
    /**
     * The Controller that controls all BLE Connections and sends Data through them
     */
    private var controller: MicController = MicController()

    /**
     * Holds the shared SDK instance
     */
    companion object {
        private var instance: IPivoMicSdk? = null
    }

    /**
     * The Constructor
     * @param context - The context to pass to [BleConnectionImpl]
     */
    init {
        // Property initializers and init blocks run in declaration order, so controller must stay
        // declared above this block; moved below it, controller would still be null when this call
        // runs.
        controller.setConnection(
            bleController = BleConnectionImpl(
                context = context,
                bondingListener = BleListener()
            )
        )
    }

    override fun scan() {
        // Scan returns nothing, so its results are read afterward through getScannedDevices.
        controller.connection?.scan()
    }

    /**
     * Falls back to an empty list rather than null when there is no connection, so callers can
     * iterate the result directly.
     */
    override fun getScannedDevices(): List<PivoMicDevice> {
        return controller.connection?.getScannedDevices() ?: emptyList()
    }

    override fun connectTo(headset: PivoMicDevice) {
        controller.connection?.connectTo(headset)
    }

    override fun cancelScan() {
        controller.connection?.cancelScan()
    }

    override fun disconnect() {
        controller.connection?.disconnect()
    }

    override fun changeName(name: String) {
        // An empty name is silently ignored
        if (name.isNotEmpty()) {
            // Example: the name "Mic" gives len 3 and an 8-byte array, with 3 at index 3 and the
            // codes 77, 105 and 99 at indexes 5 to 7.
            val len = name.length
            // Header (5 bytes) followed by one byte per character
            val array = ByteArray(len + 5)
            array[0] = 5
            array[1] = 191.toByte()
            array[2] = 127
            array[3] = len.toByte()
            array[4] = 0
            var i = 0
            while (i < name.length) {
                // Each character code is narrowed to one byte, so only the low eight bits of each
                // code reach the frame.
                array[5 + i] = name[i].code.toByte()
                ++i
            }
            // No connection check is made first; the finished frame goes straight to send.
            controller.connection?.send(array)
        }
    }

    /**
     * Fixed frames in this class all share their first two bytes and differ in the third, with the
     * last byte carrying an option value where a method has one. This method only sends, so
     * nothing about the device is returned here.
     */
    override fun getDeviceInfo() {
        controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x03, 0x00, 0x00, 0x00))
    }

    override fun requestBatteryLevel() {
        controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x04, 0x00, 0x00, 0x00))
    }

    /**
     * Only the last byte depends on the enum: OFF sends 0, and WHITE through RANDOM send 1 through
     * 6 in the order of these branches.
     */
    override fun switchLED(led: LED) {
        when(led) {
            LED.OFF -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x10, 0x00, 0x00, 0x00))
            }
            LED.WHITE -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x10, 0x00, 0x00, 0x01))
            }
            LED.RED -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x10, 0x00, 0x00, 0x02))
            }
            LED.GREEN -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x10, 0x00, 0x00, 0x03))
            }
            LED.BLUE -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x10, 0x00, 0x00, 0x04))
            }
            LED.ALTERNATE -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x10, 0x00, 0x00, 0x05))
            }
            LED.RANDOM -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x10, 0x00, 0x00, 0x06))
            }
        }
    }

    /**
     * DISABLED sends 0 as the last byte and ENABLED sends 1.
     */
    override fun switchNoise(noise: Noise) {
        when(noise) {
            Noise.DISABLED -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x11, 0x00, 0x00, 0x00))
            }
            Noise.ENABLED -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x11, 0x00, 0x00, 0x01))
            }
        }
    }

    /**
     * ONE to SIX send last bytes 1 to 6; no branch sends 0.
     */
    override fun switchSound(sound: Sound) {
        when(sound) {
            Sound.ONE -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x12, 0x00, 0x00, 0x01))
            }
            Sound.TWO -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x12, 0x00, 0x00, 0x02))
            }
            Sound.THREE -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x12, 0x00, 0x00, 0x03))
            }
            Sound.FOUR -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x12, 0x00, 0x00, 0x04))
            }
            Sound.FIVE -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x12, 0x00, 0x00, 0x05))
            }
            Sound.SIX -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x12, 0x00, 0x00, 0x06))
            }
        }
    }

    override fun requestMacAddress() {
        controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x1B, 0x00, 0x00, 0x00))
    }

    override fun requestSerialNumber() {
        controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x1C, 0x00, 0x00, 0x00))
    }

    override fun getDeviceStatus() {
        controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x1D, 0x00, 0x00, 0x00))
    }

    /**
     * MODE1 to MODE3 send 1 to 3. MODE255 sends 0xFF, which needs toByte because 255 lies outside
     * the Byte range.
     */
    override fun selectMicMode(micMode: MicMode) {
        when(micMode) {
            MicMode.MODE1 -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x13, 0x00, 0x00, 0x01))
            }
            MicMode.MODE2 -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x13, 0x00, 0x00, 0x02))
            }
            MicMode.MODE3 -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x13, 0x00, 0x00, 0x03))
            }
            MicMode.MODE255 -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x13, 0x00, 0x00, 0xFF.toByte()))
            }
        }
    }

    /**
     * Both values are above 127, so each is written as an Int literal and narrowed with toByte.
     */
    override fun setBypassMode(mode: Bypass) {
        when(mode) {
            Bypass.ON -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x14, 0x00, 0x00, 0xA0.toByte()))
            }

            Bypass.OFF -> {
                controller.connection?.send(byteArrayOf(0x05, 0xBF.toByte(), 0x14, 0x00, 0x00, 0xA1.toByte()))
            }
        }
    }

    /**
     * Returns false, not null, when no connection is set.
     */
    override fun isConnected(): Boolean {
        return controller.connection?.isConnected() ?: false
    }

    /**
     * Null when there is no connection or the connection has no connected device.
     */
    override fun getName(): String? {
        return controller.connection?.connectedDevice()?.getName()
    }
}
