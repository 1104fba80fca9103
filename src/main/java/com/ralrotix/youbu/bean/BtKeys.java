package com.ralrotix.youbu.bean;

import java.util.Calendar;

/**
 * 手环的特征值与命令。Commands go to the write characteristic ffa1, the time to ffa2; the band
 * answers on the notify characteristic ffa3 with 'S' (steps) and 'H' (history) packets. The OAD
 * service f000ffc0 carries the firmware version (ffc1) and blocks (ffc2).
 */
public class BtKeys {

    public static final String WRITE_CHAR_UUID = "0000ffa1-0000-1000-8000-00805f9b34fb";
    public static final String TIME_CHAR_UUID = "0000ffa2-0000-1000-8000-00805f9b34fb";
    public static final String VERSION_CHAR_UUID = "f000ffc1-0451-4000-b000-000000000000";
    public static final String UPDATE_CHAR_UUID = "f000ffc2-0451-4000-b000-000000000000";

    /** The band answers with 'S', the count (high byte first) and the count again. */
    public static final byte[] REQUEST_STEPS = {'S', 'T', 'E', 'P', 'S'};
    public static final byte[] ALARM = {'A', 'L', 'A', 'R', 'M'};
    public static final byte[] RINGING = {'R', 'I', 'N', 'G', 0};
    /** Restarts the band into its image A, which takes a new image B. */
    public static final byte[] TO_A = {'B', 'O', 'O', 'T', 'A'};

    public static byte[] missedData(int count) {
        return new byte[] {'M', 'I', 'S', 'S', toByte(count)};
    }

    public static byte[] smsData(int count) {
        return new byte[] {'S', 'M', 'S', 0, toByte(count)};
    }

    /**
     * The band answers with 'H', day, hour, minute and the counts of the eight 15-minute slots
     * from that time, two bytes each, high byte first.
     * @param day 0 today, 1 yesterday
     */
    public static byte[] historyData(byte day, byte hour, byte minute) {
        return new byte[] {'H', day, hour, minute};
    }

    public static byte[] stepCountData(boolean open) {
        return new byte[] {'C', (byte) (open ? 1 : 0)};
    }

    public static byte[] longTimeData(boolean open) {
        return new byte[] {'L', (byte) (open ? 1 : 0)};
    }

    /**
     * Year since 2000, month 1-12, day, hour, minute, second.
     */
    public static byte[] timeData(Calendar time) {
        return new byte[] {'T', (byte) (time.get(Calendar.YEAR) - 2000), (byte) (time.get(Calendar.MONTH) + 1),
                (byte) time.get(Calendar.DAY_OF_MONTH), (byte) time.get(Calendar.HOUR_OF_DAY),
                (byte) time.get(Calendar.MINUTE), (byte) time.get(Calendar.SECOND)};
    }

    /** Counts above 255 are sent as 255. */
    private static byte toByte(int count) {
        return (byte) Math.min(Math.max(count, 0), 255);
    }
}
