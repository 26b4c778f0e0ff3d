/*
 * Robolectric tests of the RFID screen: VIN entry and search, scanning through the UHF reader,
 * power switching on screen state, and saving tags against a VIN. The reader is simulated by a
 * temporary file whose lines are the tags in range, with its path stored under the "portPath"
 * preference. PowerCtl's static fields show the power lines, and ShadowMediaPlayer records each
 * sound created. TestBackend answers the search and save requests, and its data shows which tags
 * were bound to which VIN.
 */
package com.sydalor.rfidregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.rfidregistration.activities.ActivitySearchSaveRfId;
import com.znht.iodev2.PowerCtl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SearchSaveRfIdTest {
    private static final String TAG1 = "E28011700000020A1B2C3D01";
    private static final String TAG2 = "E28011700000020A1B2C3D02";
    private static final String TAG3 = "E28011700000020A1B2C3D03";
    private static final String VIN = "XTA210990Y2765432";

    /**
     * A thread-safe list, because the screen creates sounds while the test polls this list.
     */
    private final List<ShadowMediaPlayer> sounds = new CopyOnWriteArrayList<>();
    private ActivitySearchSaveRfId screen;
    private File port;

    @Before
    public void openScreen() throws Exception {
        // Every media source gets empty media info, so players can be prepared without real audio.
        // The shadow of each created player is kept.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        port = File.createTempFile("uhf-port", ".txt");
        port.deleteOnExit();
        screen = Robolectric.buildActivity(ActivitySearchSaveRfId.class).setup().get();
        // commit writes synchronously, so the path is stored before any scan starts.
        screen.getSharedPreferences("portPath", 0).edit().putString("portPath", port.getPath()).commit();
    }

    @AfterClass
    public static void stopBackend() throws InterruptedException {
        TestBackend.stop();
    }

    private EditText vin() {
        return screen.findViewById(R.id.etCarVin);
    }

    private String count() {
        return ((TextView) screen.findViewById(R.id.tvSearchMarkCount)).getText().toString();
    }

    private ListView tagList() {
        return screen.findViewById(R.id.listView);
    }

    private void startScan(String... tagsInRange) throws Exception {
        // Rewrites the file before each start; calling this with no tags gives an empty range.
        Files.write(port.toPath(), Arrays.asList(tagsInRange), StandardCharsets.UTF_8);
        screen.findViewById(R.id.llBtnScaningStart).performClick();
    }

    private ListView searchVins(String text) throws Exception {
        vin().setText(text);
        screen.findViewById(R.id.llBtnSearchVin).performClick();
        TestBackend.idleUntil(() -> screen.findViewById(R.id.llData).getVisibility() == View.VISIBLE);
        // The matches appear in the lvWhatAutho list of a dialog, so it is read from the latest
        // dialog.
        return ShadowDialog.getLatestDialog().findViewById(R.id.lvWhatAutho);
    }

    private void send(String vinText) throws Exception {
        vin().setText(vinText);
        screen.findViewById(R.id.llBtnNext).performClick();
        TestBackend.idleUntil(() -> screen.findViewById(R.id.llData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void vinFieldUpperCasesWhatIsTyped() {
        vin().setText("xta21099");
        assertEquals("XTA21099", vin().getText().toString());
    }

    @Test
    public void vinSearchListsTheMatchesAndPickingOneFillsTheField() throws Exception {
        TestBackend.start();
        // A partial VIN that matches two cars gives two rows. Tapping row 1 fills the field with
        // that VIN and closes the dialog.
        ListView several = searchVins("XTA210990Y27654");
        assertEquals(2, several.getAdapter().getCount());
        several.getAdapter().getView(1, null, several).performClick();
        assertEquals("XTA210990Y2765499", vin().getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ListView one = searchVins("WVW");
        assertEquals(1, one.getAdapter().getCount());
        one.getAdapter().getView(0, null, one).performClick();
        assertEquals("WVWZZZ1JZXW000001", vin().getText().toString());
    }

    @Test
    public void scanningListsEachTagOnceStopPowersOffAndDeleteRemovesARow() throws Exception {
        // TAG1 is in range twice but must be listed once, so three rows and three sounds are
        // expected.
        startScan(TAG1, TAG2, TAG1, TAG3);
        assertEquals(1, PowerCtl.uhfCtl);
        TestBackend.idleUntil(() -> count().equals("Найдено меток: 3"));
        // The sleep lets reading continue after the count first reaches 3. The always-true idle
        // pass then lets any late results reach the screen, so the repeated check shows the
        // duplicate added nothing.
        Thread.sleep(200);
        TestBackend.idleUntil(() -> true);
        assertEquals("Найдено меток: 3", count());
        assertEquals(3, tagList().getAdapter().getCount());
        TestBackend.idleUntil(() -> sounds.size() >= 3);
        assertEquals(3, sounds.size());
        // Advances the main looper two seconds at a time until every player reaches END, which
        // shows each sound is released after playing.
        TestBackend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return sounds.stream().allMatch(sound -> sound.getState() == ShadowMediaPlayer.State.END);
        });

        screen.findViewById(R.id.llBtnScaningStop).performClick();
        // Stop switches all three power lines to 0 and reveals the Next button.
        assertEquals(0, PowerCtl.identityUhfPower + PowerCtl.identityCtl + PowerCtl.uhfCtl);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llBtnNext).getVisibility());

        // Deleting row 0 removes TAG1, so TAG2 moves up to the top and the count drops to 2.
        tagList().getAdapter().getView(0, null, tagList()).findViewById(R.id.tvDelete).performClick();
        assertEquals("Найдено меток: 2", count());
        assertEquals(TAG2, tagList().getAdapter().getItem(0));
    }

    @Test
    public void screenOffPowersTheReaderOffAndScreenOnBackOn() throws Exception {
        // An empty scan is enough to power the reader on for the broadcast checks.
        startScan();
        screen.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestBackend.idleUntil(() -> PowerCtl.uhfCtl == 0);
        screen.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestBackend.idleUntil(() -> PowerCtl.identityUhfPower + PowerCtl.identityCtl + PowerCtl.uhfCtl == 3);
        screen.findViewById(R.id.llBtnScaningStop).performClick();

        // After Stop, a screen-on broadcast must not power the reader back on, so all three lines
        // stay at 0.
        screen.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestBackend.idleUntil(() -> true);
        assertEquals(0, PowerCtl.identityUhfPower + PowerCtl.identityCtl + PowerCtl.uhfCtl);
    }

    @Test
    public void savingSendsEveryTagAndATagBoundBeforeDoesNotStopTheChain() throws Exception {
        // The backend starts with TAG2 already bound to another VIN. Saving still binds TAG1 and
        // TAG3 and reports success, but TAG2 is not rebound.
        TestBackend.start("tag " + TAG2 + " WVWZZZ1JZXW000001");
        startScan(TAG1, TAG2, TAG3);
        TestBackend.idleUntil(() -> count().equals("Найдено меток: 3"));
        screen.findViewById(R.id.llBtnScaningStop).performClick();

        send(VIN);
        assertEquals("Успех: Метки RfId сохранены для вина " + VIN, TestBackend.dialogText());
        String data = TestBackend.data();
        assertTrue(data, data.contains("tag " + TAG1 + " " + VIN) && data.contains("tag " + TAG3 + " " + VIN));
        assertFalse(data, data.contains("tag " + TAG2 + " " + VIN));
    }

    @Test
    public void unknownVinStopsTheChainWithTheServersComment() throws Exception {
        TestBackend.start();
        startScan(TAG1, TAG2);
        TestBackend.idleUntil(() -> count().equals("Найдено меток: 2"));
        screen.findViewById(R.id.llBtnScaningStop).performClick();

        // An unknown VIN is refused with the server's comment, and no tag gets bound.
        send("XTA00000000000000");
        assertEquals("Ошибка при отправлении RfId метки: Автомобиль с VIN XTA00000000000000 не найден в БД",
                TestBackend.dialogText());
        assertFalse(TestBackend.data().contains("tag E2"));
    }

    @Test
    public void sendingRefusesAVinOfWrongLengthAndAnEmptyList() throws Exception {
        startScan();
        screen.findViewById(R.id.llBtnScaningStop).performClick();

        // Seven characters against the required 17 is refused first. A valid VIN with an empty tag
        // list is refused next.
        vin().setText("XTA2109");
        screen.findViewById(R.id.llBtnNext).performClick();
        assertEquals("Ошибка ввода вина автомобиля: Вин автомобиля должен состоять из 17 символов", TestBackend.dialogText());

        vin().setText(VIN);
        screen.findViewById(R.id.llBtnNext).performClick();
        assertEquals("RfId метки не обнаружены: Список меток RfId для отправления пуст", TestBackend.dialogText());
    }
}
