public class StatusFlagNotifier {

    /** Flag bits seen on the previous call. */
    public static int lastFlags;

    /** Sends an event to the unit for every input flag bit that changed since the last call. */
    public static void updateStatusFlags(int unitIndex) {
        // lastFlags is updated first, so the loop below reads the new state.
        int diff = KeyInput.activeKeys ^ lastFlags;
        lastFlags = KeyInput.activeKeys;
        if (diff != 0) {
            // Covers bits 4 to 24 (21 bits): bit 16 → code 0, bit 32 → code 1. A bit turning on
            // sends 108 + code and turning off sends 129 + code. Bits outside this range are
            // ignored.
            for (int bit = 16, code = 0; bit <= 0x1000000; bit <<= 1, code++) {
                if ((diff & bit) != 0) {
                    if ((lastFlags & bit) != 0) {
                        Actor.sendEvent(unitIndex, 108 + code);   // changed ON
                    } else {
                        Actor.sendEvent(unitIndex, 129 + code);   // changed OFF
                    }
                }
            }
        }
    }
}
