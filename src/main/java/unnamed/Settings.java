/*
 * Keeps the phone's settings as strings in MIDP record stores, one record per store at record id
 * 1. commit writes the registration and demo flags to the "settings" store, and refresh parses
 * them back. The other store methods write a license, a flag or counter fields to the store they
 * name. write and read open the store, creating it if needed, and catch every exception by
 * printing its trace. A failure therefore shows only as a lost write or a null read.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

// The phone's stored settings, one record store each.
final class Settings {

    static final String FLAG_STORE = "flag";

    static final String COUNTER_STORE = "counter";

    static final String LIMIT_STORE = "limit";

    private static final String SETTINGS_STORE = "settings";

    private static final String LICENSE_STORE = "license";

    boolean registered = false;

    boolean demoMode = true;

    void setRegistered(boolean registered) {
        this.registered = registered;
    }

    void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
    }

    void commit() {
        // For example, registered true and demo false are stored as "true;false".
        write(SETTINGS_STORE, registered + ";" + demoMode);
    }

    void refresh() {
        String value = read(SETTINGS_STORE);
        // With no record or a failed read, both fields keep their current values.
        if (value != null) {
            // "true;false" gives registered true and demo false, and "false;true" gives the
            // reverse.
            registered = value.startsWith("true;");
            demoMode = value.endsWith(";true");
        }
    }

    void storeLicense(boolean licensed, String license) {
        write(LICENSE_STORE, licensed + ";" + license);
    }

    void storeFlag(boolean flag, String store) {
        write(store, "" + flag);
    }

    void storeCounter(boolean active, String key, int limit, int count,
                      String store) {
        write(store, active + ";" + key + ";" + limit + ";" + count);
    }

    void storeLimit(boolean active, String key, int limit, int count,
                    String store) {
        // Writes the same semicolon-joined format as storeCounter.
        storeCounter(active, key, limit, count, store);
    }

    private static void write(String store, String value) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            byte[] data = value.getBytes();
            // The first record added to a new store gets id 1, so later writes overwrite that same
            // record.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String read(String store) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            String value = null;
            if (rs.getNumRecords() > 0) {
                // Decodes with the platform default encoding, the same one getBytes uses in write.
                value = new String(rs.getRecord(1));
            }
            rs.closeRecordStore();
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
