/*
 * Reads three stored strings from Preferences, runs CipherUtil.decrypt on each one that is
 * nonempty, and returns them along with minute counts derived from the third. The third value is
 * parsed as epoch minutes and compared with the current time in minutes. Returns null when the
 * third value is empty or when anything outside the inner parse throws.
 */
package eu.valriza.tools.myplacegps.tools;

import java.util.Calendar;

import eu.valriza.tools.myplacegps.settings.Preferences;

public class LocationLoader {
    private Preferences preferences = null;

    /**
     * first comes from downloadLevel, dateLocal from dataDate and second from dataVersion; the
     * three longs are the stored minutes, the current minutes and their difference.
     */
    public class StoredLocation {
        public String first = "";
        public String dateLocal = "";
        public String second = "";
        public long dateMinutesBase1 = 0;
        public long dateMinutesBase2 = 0;
        public long dateMinutesDif = 0;

        public StoredLocation(String one, String dateLocal, String two, long dm1, long dm2, long dmd) {
            this.first = one;
            this.dateLocal = dateLocal;
            this.second = two;
            this.dateMinutesBase1 = dm1;
            this.dateMinutesBase2 = dm2;
            this.dateMinutesDif = dmd;
        }
    }

    public LocationLoader(Preferences preferences) {
        this.preferences = preferences;
    }

    public StoredLocation load() {
        StoredLocation result = null;
        try {
            long dateMinutesBase1 = 0;
            long dateMinutesBase2 = 0;
            long dateMinutesDif = 0;

            String one = preferences.getString(Preferences.downloadLevel, "");
            if (!one.equals("")) {
                one = CipherUtil.decrypt(CipherUtil.getSecretKey(), one);
            }
            String two = preferences.getString(Preferences.dataVersion, "");
            if (!two.equals("")) {
                two = CipherUtil.decrypt(CipherUtil.getSecretKey(), two);
            }
            String three = preferences.getString(Preferences.dataDate, "");
            // Only a nonempty dataDate yields a result; the other two values may still be empty.
            if (!three.equals("")) {
                three = CipherUtil.decrypt(CipherUtil.getSecretKey(), three);
                try {
                    Calendar calendar = Calendar.getInstance();
                    long t1 = calendar.getTimeInMillis();
                    // Example: a stored "1000" and a current time of 120,000,000 ms give
                    // dateMinutesBase2 of 2,000 and a difference of 1,000. Text that cannot be
                    // parsed leaves all three at 0, but a result is still returned.
                    dateMinutesBase1 = Long.parseLong(three);
                    dateMinutesBase2 = t1 / (1000 * 60);
                    dateMinutesDif = dateMinutesBase2 - dateMinutesBase1;
                } catch (Exception e) {
                    // do nothing
                }
                result = new StoredLocation(one, three, two, dateMinutesBase1, dateMinutesBase2, dateMinutesDif);
            }

        } catch (Exception e) {
            // do nothing
        }
        return result;
    }
}
