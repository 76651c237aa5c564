package unnamed;

// The key that the Bango server sends back as Key:<key> for a phone and price.
final class KeyGenerator {

    String generateKey(String imei, int price) {
        long hash = price;
        for (int i = 0; i < imei.length(); i++) {
            hash = hash * 31 + imei.charAt(i);
        }
        // Masking the sign bit keeps a minus out of the text; price 300 with IMEI "0" gives
        // 300*31+48=9348, "77O".
        return Long.toString(hash & Long.MAX_VALUE, 36).toUpperCase();
    }
}
