/*
 * Stand-in for the KADA device: a board of four snakes that a command sends out and back, with a
 * player who hits them, reached over Bluetooth LE. It plays the device on Robolectric's Bluetooth
 * shadows, written from what the app sends and reads (KADAProtocol, MyWriteThread, MyBluetoothLE,
 * ReceiveByteIntentService, TrainingActivity and the game classes):
 * - it is found in a scan under the name "KADA" with a fixed made-up address (MAC), and offers
 *   the service with the write and notify characteristics MyBluetoothLE looks for;
 * - the app writes one byte per command, the command's low byte as it is: 0x31/0x32 game type,
 *   0x20 start or end of a game, snake moves "mju" ",ki" ".lo" "/;p" (snake 0 to 3, speed 0 to 2)
 *   and backs "nhyt", voices and music (ignored here);
 * - it answers in text, sent in notifications of at most 20 bytes, each message starting with a
 *   14-character line head that ends in ':': the game type with byte 0x8E; a start with
 *   "[ENTER] GAME_STARTCOUNTDOWN"; an end with "[LEAVE] GAMEOVER"; each target that went down
 *   with "TARGET" "[n] HIT" or "[n] ESCAPED" and its counts "ARRIVA" "= a", "HIT   " "= h",
 *   "ESCAPE" "= e". A game runs from a start to an end; while it runs the game type gets no
 *   answer (the app then tries a snake, and ends that game with the start/end command).
 * - the player, there from a start with the link up until the link goes, hits each target that
 *   stays up reactionMs (-Dreaction, 800 ms); a back command makes the others escape.
 * It sends no level lines: the app reads one (a "GameLe" line head, then "vel = n") as the level
 * the device runs at, put in Variable.gameLV; under the app's manual control (game type 0x32) the
 * app picks the snakes and the level itself (Game.setLevel, its level-up and test schedules) and
 * sends no level, so the device has none of its own to report.
 * A test sets reactionMs, silent (hears and acts, answers nothing), failLinks (links fail as
 * out of reach, status 133) or calls dropLink(). It acts once per driver step (AndroidSystem).
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dalrito.bluetooth.MyBluetoothLE;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DeviceStandIn implements Runnable {

    public static final String MAC = "C0:FF:EE:4B:AD:A0";
    private static final UUID SERVICE = UUID.fromString("6E40FFF0-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte[] ADVERT = {2, 1, 6, 5, 9, 'K', 'A', 'D', 'A'};
    private static final String[] MOVE = {"mju", ",ki", ".lo", "/;p"};
    private static final String BACK = "nhyt";

    /** The device in range of the latest driver. */
    public static DeviceStandIn inRange;

    public volatile long reactionMs = Long.getLong("reaction", 800);
    public volatile boolean silent;
    public volatile boolean failLinks;
    /** Every command byte the device got, in order. */
    public final List<Integer> received = Collections.synchronizedList(new ArrayList<Integer>());

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final ConcurrentLinkedQueue<Integer> incoming = new ConcurrentLinkedQueue<>();
    private volatile boolean dropNow;
    private int gattsSeen;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifier;
    private boolean inGame, playing;
    private final long[] upSince = new long[4];
    private int arrival, hit, escape, lines;

    public DeviceStandIn() {
        Application context = RuntimeEnvironment.getApplication();
        // the phone reaching the device has Bluetooth LE
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("KADA");
    }

    /** Whether a link from the app is up now. */
    public boolean linked() {
        return gatt != null;
    }

    /** Drops the link now, as the device going out of reach does. */
    public void dropLink() {
        dropNow = true;
    }

    @Override
    public void run() {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, ADVERT);
        }
        link();
        Integer command;
        while ((command = incoming.poll()) != null) command(command);
        if (!playing) return;
        for (int i = 0; i < 4; i++) {
            if (upSince[i] != 0 && System.currentTimeMillis() - upSince[i] >= reactionMs) down(i, true);
        }
    }

    private void link() {
        if (gatt != null && (dropNow || shadowOf(gatt).isClosed())) {
            if (!shadowOf(gatt).isClosed()) shadowOf(device).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED);
            gatt = null;
            playing = false;
        }
        dropNow = false;
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        if (gatts.size() == gattsSeen) return;
        gattsSeen = gatts.size();
        BluetoothGatt attempt = gatts.get(gatts.size() - 1);
        if (shadowOf(attempt).isClosed()) return;
        if (failLinks) {
            shadowOf(device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(MyBluetoothLE.MY_UUID_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifier = new BluetoothGattCharacteristic(MyBluetoothLE.MY_UUID_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifier.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifier);
        shadowOf(attempt).addDiscoverableService(service);
        shadowOf(attempt).allowCharacteristicNotification(notifier);
        app = shadowOf(attempt).getGattCallback();
        shadowOf(attempt).setGattCallback(new Hearing(app));
        gatt = attempt;
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    private void command(int command) {
        received.add(command);
        if (command == 0x31 || command == 0x32) {
            if (!inGame) say("\u008E");
        } else if (command == 0x20 && !inGame) {
            inGame = true;
            playing = gatt != null;
            arrival = hit = escape = 0;
            say("[ENTER", "] GAME_STARTCOUNTDOW", "N");
        } else if (command == 0x20) {
            inGame = playing = false;
            for (int i = 0; i < 4; i++) upSince[i] = 0;
            say("[LEAVE", "] GAMEOVER");
        } else if (inGame && BACK.indexOf(command) >= 0) {
            if (upSince[BACK.indexOf(command)] != 0) down(BACK.indexOf(command), false);
        } else if (inGame) {
            for (int i = 0; i < 4; i++) {
                if (MOVE[i].indexOf(command) >= 0 && upSince[i] == 0) upSince[i] = System.currentTimeMillis();
            }
        }
    }

    private void down(int snake, boolean isHit) {
        upSince[snake] = 0;
        arrival++;
        if (isHit) hit++;
        else escape++;
        say("TARGET", "[" + snake + "] " + (isHit ? "HIT" : "ESCAPED"));
        say("ARRIVA", "= " + arrival);
        say("HIT   ", "= " + hit);
        say("ESCAPE", "= " + escape);
    }

    /** One message: its pieces, the first after the line head, then the line end. */
    private void say(String... pieces) {
        if (silent || gatt == null) return;
        pieces[0] = String.format(Locale.US, "KADA %08d:", ++lines % 100000000) + pieces[0];
        for (String piece : pieces) send(piece);
        send("\r\n");
    }

    private void send(String piece) {
        notifier.setValue(piece.getBytes(StandardCharsets.ISO_8859_1));
        app.onCharacteristicChanged(gatt, notifier);
    }

    /** The app's gatt callback, with the device hearing each write on the way. */
    private class Hearing extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Hearing(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            for (byte b : ch.getValue()) incoming.add(b & 0xff);
            app.onCharacteristicWrite(g, ch, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }
    }
}
