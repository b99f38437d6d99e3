/*
 * Saves and loads byte records in per-slot MIDP record stores. Each method opens its store, does
 * one operation and closes it again, so no store stays open between calls. A store that does not
 * exist is treated as empty without logging. Other failures go to logError and surface as null or
 * false.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveStore {

    private static int[] scratch = new int[5];

    private static String recordName(int slotId)
    {
        // Slot 2 maps to store name "cod6_2".
        return "cod6" + "_" + String.valueOf(slotId);
    }

    public static void deleteStore(int slotId)
    {
        try {
            RecordStore.deleteRecordStore(recordName(slotId));
        } catch (Exception ex) {
            if (!( ex instanceof RecordStoreNotFoundException)) {
                logError(ex, "deleteRecordStore", slotId, -1);
            }
        }
    }

    public static boolean hasSavedData(int slotId)
    {
        RecordStore rms = null;
        int numRecords = 0;
        try {
            rms = RecordStore.openRecordStore(recordName(slotId), false);
            numRecords = rms.getNumRecords();
        } catch (Exception ex) {
            if (!( ex instanceof RecordStoreNotFoundException)) {
                logError(ex, "hasSavedData", slotId, -1);
            }
        }

        closeStore(rms);

        // True only when the store exists and holds at least one record.
        if (numRecords != 0) {
            return true;
        }
        return false;
    }

    public static byte[] readRecord(int slotId, int recordId)
    {
        RecordStore rms = null;
        byte[] record = null;

        try {
            rms = RecordStore.openRecordStore(recordName(slotId), false);
            record = rms.getRecord(recordId);
        } catch (Exception ex) {
            if (!(ex instanceof RecordStoreNotFoundException)) {
                logError(ex, "getData", slotId, recordId);
            }
        }

        closeStore(rms);
        // Returns null when the store or record is missing or when reading fails.
        return record;
    }

    public static boolean writeRecord(int slotId, int record, byte[] data)
    {
        boolean res = false;
        RecordStore rms = null;

        String name = recordName(slotId);

        try {
            try {
                try {
                    rms = RecordStore.openRecordStore(name, false);
                } catch (Exception ex) {
                    closeStore(rms);
                    // Opening with true creates the store when it is missing.
                    rms = RecordStore.openRecordStore(name, true);
                }
                rms.setRecord(record, data, 0, data.length);
                res = true;
            } catch (InvalidRecordIDException ex) {
                // setRecord throws this for an id not yet in the store. addRecord then appends the
                // data under the store's next id, which this method's return value does not
                // report.
                rms.addRecord(data, 0, data.length);
                res = true;
            }
        } catch (Exception ex1) {
            logError(ex1, "putData", slotId, record);
        }

        closeStore(rms);
        return res;
    }

    public static void closeStore(RecordStore rms)
    {
        if (rms != null) {
            try {
                rms.closeRecordStore();
            } catch (Exception ex) {
                logError(ex, "closeRMS", 0, 0);
            }
        }
    }

    private static void logError(Exception ex, String where, int slot, int record)
    {
    }
}
