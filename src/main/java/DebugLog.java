/**
 * Accepts info and debug messages; both method bodies are empty.
 */
class DebugLog {
    public static final void logInfo(String message) {
    }

    public static void logDebug(String message) {
    }
}
