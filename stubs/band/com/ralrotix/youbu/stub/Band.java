package com.ralrotix.youbu.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * STAND-IN for the band, a BLE device, built on Robolectric's Bluetooth shadows. While in range it
 * advertises under its name (YOU) and the address a run gives it, accepts a GATT link and offers
 * what a band has: the service ffa0 (ffa1 write, ffa2 time, ffa3 notify) and the OAD service
 * f000ffc0 (ffc1 image identify, ffc2 image block), beside 1800 and 1801. It keeps the step count
 * and the 15-minute history a run gives it, answers a steps request with an 'S' notification and
 * a history request with an 'H' packet, answers the firmware version request and the block
 * protocol with acks (restarting into image A on request and into the new image B when all blocks
 * came), and keeps every command the app wrote for a run to read.
 */
public class Band {

    public static final UUID INFO_SERVICE = uuid16(0xffa0);
    public static final UUID WRITE = uuid16(0xffa1);
    public static final UUID TIME = uuid16(0xffa2);
    public static final UUID NOTIFY = uuid16(0xffa3);
    public static final UUID OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    private static final UUID CLIENT_CONFIG = uuid16(0x2902);
    private static final long ADVERTISING_INTERVAL = 500;
    private static final long SLOT = 15 * 60 * 1000;

    /** One write the app made: the characteristic and the bytes. */
    public static class Write {
        public final UUID uuid;
        public final byte[] data;

        Write(UUID uuid, byte[] data) {
            this.uuid = uuid;
            this.data = data;
        }
    }

    private final String address;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final BluetoothGattService infoService;
    private final List<Write> writes = new ArrayList<>();
    private final TreeMap<Long, Integer> history = new TreeMap<>();
    private boolean inRange;
    private int steps;
    private char image = 'B';
    private int version = 1;
    private byte[] newImage;
    private int imageVersion;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public Band(String address) {
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("YOU");
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        services.add(new BluetoothGattService(uuid16(0x1800), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        services.add(new BluetoothGattService(uuid16(0x1801), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        infoService = new BluetoothGattService(INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        infoService.addCharacteristic(characteristic(WRITE, false));
        infoService.addCharacteristic(characteristic(TIME, false));
        infoService.addCharacteristic(characteristic(NOTIFY, true));
        services.add(infoService);
        BluetoothGattService oad = new BluetoothGattService(OAD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        oad.addCharacteristic(characteristic(IDENTIFY, true));
        oad.addCharacteristic(characteristic(BLOCK, true));
        services.add(oad);
    }

    public String address() {
        return address;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    /** The count of the 15-minute slot that starts at the time. */
    public void setHistory(long slotStart, int count) {
        history.put(slotStart, count);
    }

    public char image() {
        return image;
    }

    public int version() {
        return version;
    }

    /** Every write the app made, oldest first. */
    public List<Write> writes() {
        return new ArrayList<>(writes);
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    public void comeIntoRange() {
        inRange = true;
        handler.removeCallbacks(advertise);
        handler.post(advertise);
    }

    public void leaveRange() {
        inRange = false;
        handler.removeCallbacks(advertise);
        if (isConnected()) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** Sends a notification on ffa3, as the band does when it has something to say. */
    public void notify(byte[] value) {
        notify(NOTIFY, value);
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (!inRange) {
                return;
            }
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter.isEnabled()) {
                for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
                    callback.onLeScan(device, -60, new byte[0]);
                }
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL);
        }
    };

    private void attach(BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(link);
        for (BluetoothGattService service : services) {
            if (service != infoService || image == 'B') {
                shadowOf(newGatt).addDiscoverableService(service);
            }
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                shadowOf(newGatt).allowCharacteristicNotification(ch);
            }
        }
        handler.post(() -> {
            if (inRange && gatt == newGatt) {
                shadowOf(newGatt).notifyConnection(address);
            }
        });
    }

    /** Between the app's GATT callback and the link: the band hears each write here. */
    private final BluetoothGattCallback link = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState != BluetoothProfile.STATE_CONNECTED || inRange) {
                app.onConnectionStateChange(g, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] data = ch.getValue().clone();
            writes.add(new Write(ch.getUuid(), data));
            app.onCharacteristicWrite(g, ch, status);
            handler.post(() -> receive(ch.getUuid(), data));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    };

    private void receive(UUID uuid, byte[] data) {
        if (WRITE.equals(uuid)) {
            command(data);
        } else if (IDENTIFY.equals(uuid)) {
            identify(data);
        } else if (BLOCK.equals(uuid)) {
            block(data);
        }
    }

    private void command(byte[] data) {
        if (startsWith(data, "STEPS")) {
            notify(new byte[] {'S', (byte) (steps >> 8), (byte) steps, (byte) (steps >> 8), (byte) steps});
        } else if (data.length == 4 && data[0] == 'H') {
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, -data[1]);
            start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), data[2], data[3], 0);
            start.set(Calendar.MILLISECOND, 0);
            byte[] packet = Arrays.copyOf(data, 20);
            for (int i = 0; i < 8; i++) {
                int count = history.getOrDefault(start.getTimeInMillis() + i * SLOT, 0);
                packet[4 + 2 * i] = (byte) (count >> 8);
                packet[5 + 2 * i] = (byte) count;
            }
            notify(packet);
        } else if (startsWith(data, "BOOTA")) {
            restart('A', version);
        }
    }

    /**
     * Twelve zero bytes ask the version: the answer is the version, low byte first, and the image.
     * Anything else is a new image's header, taken only by image A, which then asks for block 0.
     */
    private void identify(byte[] data) {
        boolean request = true;
        for (byte b : data) {
            request &= b == 0;
        }
        if (request) {
            notify(IDENTIFY, new byte[] {(byte) version, (byte) (version >> 8), (byte) image});
        } else if (image == 'A' && data.length >= 4) {
            imageVersion = (data[0] & 0xff) | (data[1] & 0xff) << 8;
            int words = (data[2] & 0xff) | (data[3] & 0xff) << 8;
            newImage = new byte[words * 4];
            notify(BLOCK, ack(0));
        }
    }

    /** A block: index (low byte first), 16 bytes and their sum; a good one asks for the next. */
    private void block(byte[] data) {
        if (newImage == null || data.length != 19) {
            return;
        }
        int index = (data[0] & 0xff) | (data[1] & 0xff) << 8;
        int sum = 0;
        for (int i = 2; i < 18; i++) {
            sum += data[i] & 0xff;
        }
        if ((byte) sum != data[18] || index * 16 >= newImage.length) {
            notify(BLOCK, ack(index));
            return;
        }
        System.arraycopy(data, 2, newImage, index * 16, 16);
        if ((index + 1) * 16 < newImage.length) {
            notify(BLOCK, ack(index + 1));
        } else {
            notify(BLOCK, ack(0xfff5));
            newImage = null;
            restart('B', imageVersion);
        }
    }

    private void restart(char newImage, int newVersion) {
        handler.postDelayed(() -> {
            image = newImage;
            version = newVersion;
            if (isConnected()) {
                shadowOf(gatt).notifyDisconnection(address);
            }
        }, 100);
    }

    private void notify(UUID uuid, byte[] value) {
        BluetoothGatt current = gatt;
        if (current == null || !shadowOf(current).isConnected()) {
            return;
        }
        for (BluetoothGattService service : services) {
            BluetoothGattCharacteristic ch = service.getCharacteristic(uuid);
            if (ch != null) {
                handler.post(() -> {
                    ch.setValue(value);
                    app.onCharacteristicChanged(current, ch);
                });
                return;
            }
        }
    }

    private static byte[] ack(int index) {
        return new byte[] {(byte) index, (byte) (index >> 8)};
    }

    private static boolean startsWith(byte[] data, String text) {
        return data.length >= text.length() && new String(data, 0, text.length()).equals(text);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, boolean notify) {
        int properties = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ
                | (notify ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        if (notify) {
            ch.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return ch;
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }
}
