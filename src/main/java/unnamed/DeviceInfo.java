package unnamed;

/**
 * The property is read once, when the class loads.
 */
final class DeviceInfo {

    // the phone's IMEI, "0" where it gives none
    static final String imei = System.getProperty("com.nokia.mid.imei") != null
            ? System.getProperty("com.nokia.mid.imei") : "0";
}
