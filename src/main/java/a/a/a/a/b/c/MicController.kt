package a.a.a.a.b.c

import a.a.a.a.b.a.BleConnectionImpl

/**
 * Holds the BLE connection that the SDK's commands go through
 */
class MicController {

    /** The connection, null until [setConnection] is called */
    var connection: BleConnectionImpl? = null
        private set

    /** @param bleController - The connection to use from now on */
    fun setConnection(bleController: BleConnectionImpl) {
        // Replaces any earlier connection; nothing sets it back to null.
        connection = bleController
    }
}
