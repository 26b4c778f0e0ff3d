/*
 * Robolectric tests of the sign-in chain: the start screen, the eight-digit access-code screen,
 * and the personal-data screen with its six-digit code. Requests go to TestBackend, which is
 * started once for the class. Results are checked through dialog text, toasts, view visibility,
 * finishing state and the strings Function stores. Screens that need the start screen as their
 * caller are built from the intent it actually launched, so their results can be fed back and the
 * next screen observed. The start field links openedByStart to nextScreenOfStart, so a test must
 * call the first before the second.
 */
package com.sydalor.rfidregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sydalor.rfidregistration.activities.ActivitySearchSaveRfId;
import com.sydalor.rfidregistration.api.Function;
import com.sydalor.rfidregistration.authorization.ActivityAuthorization0Start;
import com.sydalor.rfidregistration.authorization.ActivityAuthorization1Code;
import com.sydalor.rfidregistration.authorization.ActivityAuthorization2PersonalData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationTest {

    /**
     * Reads and writes the same preferences file the screens use, to prepare stored flags and
     * check them afterwards.
     */
    private final Function function = new Function();

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() throws InterruptedException {
        TestBackend.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills the three fields of the personal-data screen and presses Next, so every call is
     * validated afresh.
     */
    private static void submit(Activity data, String lastname, String name, String code) {
        type(data, R.id.etLastname, lastname);
        type(data, R.id.etName, name);
        type(data, R.id.etCode, code);
        data.findViewById(R.id.llBtnNext).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private ActivityAuthorization0Start start;

    /** The screen that the start screen opens after its version check, built as the app starts it. */
    private <T extends Activity> T openedByStart(Class<T> screen) throws Exception {
        // The launched intent appears only after the backend answers the Start tap, so the test
        // waits for it instead of reading it at once.
        start = Robolectric.buildActivity(ActivityAuthorization0Start.class).setup().get();
        start.findViewById(R.id.llBtnStart).performClick();
        TestBackend.idleUntil(() -> shadowOf(start).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(start).peekNextStartedActivityForResult().intent;
        // Fails when the start screen chose another screen. For example, it opens the code screen
        // when the first-start flag is unset and personal data when the flag is "true".
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that the start screen opens when child hands its result back. */
    private String nextScreenOfStart(Activity child) {
        // Taking the recorded launch removes it from the queue. After the child's result code is
        // delivered with null data, the next launch is the one the start screen's result handling
        // makes.
        ShadowActivity.IntentForResult opened = shadowOf(start).getNextStartedActivityForResult();
        shadowOf(start).receiveResult(opened.intent, shadowOf(child).getResultCode(), null);
        Intent next = shadowOf(start).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void accessCodeOfWrongLengthShowsTheInputError() {
        ActivityAuthorization1Code code = Robolectric.buildActivity(ActivityAuthorization1Code.class).setup().get();
        type(code, R.id.etCode, "1234567");
        code.findViewById(R.id.llBtnNext).performClick();
        assertEquals("Ошибка ввода данных: Код авторизации состоит из 8 цифр", TestBackend.dialogText());
        assertFalse(code.isFinishing());
    }

    @Test
    public void knownAccessCodeStoresTheFlagAndGoesOnToPersonalData() throws Exception {
        ActivityAuthorization1Code code = openedByStart(ActivityAuthorization1Code.class);
        type(code, R.id.etCode, "12345678");
        code.findViewById(R.id.llBtnNext).performClick();
        // Back is refused with a toast while the request runs, and the screen stays open.
        code.onBackPressed();
        assertEquals("Подождите, выполняется запрос", ShadowToast.getTextOfLatestToast());
        assertFalse(code.isFinishing());

        TestBackend.idleUntil(code::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        // A known code stores the first-start key as "true". The next test shows that an unknown
        // code leaves it as "", the default for a missing key.
        assertEquals("true", function.getStringResource(code, "rfid_registration_key_is_first_start"));
        assertEquals(ActivityAuthorization2PersonalData.class.getName(), nextScreenOfStart(code));
    }

    @Test
    public void unknownAccessCodeShowsTheErrorAndClearsTheField() throws Exception {
        ActivityAuthorization1Code code = Robolectric.buildActivity(ActivityAuthorization1Code.class).setup().get();
        type(code, R.id.etCode, "87654321");
        code.findViewById(R.id.llBtnNext).performClick();
        // The form becoming visible again marks the end of the failed request.
        TestBackend.idleUntil(() -> code.findViewById(R.id.llData).getVisibility() == View.VISIBLE);
        assertTrue(TestBackend.dialogText().startsWith("Ошибка кода авторизации"));
        assertEquals("", text(code, R.id.etCode));
        assertFalse(code.isFinishing());
        assertEquals("", function.getStringResource(code, "rfid_registration_key_is_first_start"));
    }

    @Test
    public void personalDataRefusesEmptyFieldsAndACodeOfWrongLength() {
        ActivityAuthorization2PersonalData data = Robolectric.buildActivity(ActivityAuthorization2PersonalData.class).setup().get();
        // The empty name is reported first. The five-digit code then fails its own check and also
        // clears the code field.
        submit(data, "Иванов", "", "123456");
        assertEquals("Ошибка ввода данных: Указаны не все данные", TestBackend.dialogText());

        submit(data, "Иванов", "Иван", "12345");
        assertEquals("Ошибка ввода персонального кода: Персональный код состоит из 6 цифр", TestBackend.dialogText());
        assertEquals("", text(data, R.id.etCode));
        assertFalse(data.isFinishing());
    }

    @Test
    public void testUserGoesOnWithoutARequestAndIsBlockedOnTheRfidScreen() throws Exception {
        // With the flag already stored, the start screen skips the access-code step and opens
        // personal data directly.
        function.setStringResource(RuntimeEnvironment.getApplication(), "rfid_registration_key_is_first_start", "true");
        ActivityAuthorization2PersonalData data = openedByStart(ActivityAuthorization2PersonalData.class);
        submit(data, "Тестов", "Тест", "001122");
        // No wait is needed here: the test user is accepted at once, and the RFID screen later
        // answers its buttons with a dialog instead of acting.
        assertTrue(data.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(data).getResultCode());

        assertEquals(ActivitySearchSaveRfId.class.getName(), nextScreenOfStart(data));
        ActivitySearchSaveRfId screen = Robolectric.buildActivity(ActivitySearchSaveRfId.class).setup().get();
        for (int button : new int[]{R.id.llBtnSearchVin, R.id.llBtnScaningStart}) {
            screen.findViewById(button).performClick();
            assertTrue(TestBackend.dialogText().startsWith("Тестовый пользователь"));
        }
        // The scan button stays visible, which shows that scanning never started.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llBtnScaningStart).getVisibility());
    }

    @Test
    public void knownPersonalCodeStoresTheUserAndUnknownOneShowsTheError() throws Exception {
        function.setStringResource(RuntimeEnvironment.getApplication(), "rfid_registration_key_is_first_start", "true");
        ActivityAuthorization2PersonalData data = openedByStart(ActivityAuthorization2PersonalData.class);
        // The backend rejects 654321; 123456 is then accepted, and the entered names and code are
        // stored.
        submit(data, "Петров", "Пётр", "654321");
        TestBackend.idleUntil(() -> data.findViewById(R.id.llData).getVisibility() == View.VISIBLE);
        assertTrue(TestBackend.dialogText().startsWith("Ошибка персонального кода"));
        assertEquals("", text(data, R.id.etCode));

        type(data, R.id.etCode, "123456");
        data.findViewById(R.id.llBtnNext).performClick();
        TestBackend.idleUntil(data::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(data).getResultCode());
        assertEquals("Петров Пётр 123456", function.getStringResource(data, "rfid_registration_key_lastname") + " "
                + function.getStringResource(data, "rfid_registration_key_name") + " "
                + function.getStringResource(data, "rfid_registration_key_personal_code"));
        assertEquals(ActivitySearchSaveRfId.class.getName(), nextScreenOfStart(data));
        // After its last child finishes, the start screen shows its form again with the progress
        // hidden.
        assertEquals(View.VISIBLE, start.findViewById(R.id.llData).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.llProgress).getVisibility());
    }

    @Test
    public void unexpectedPersonalCodeAnswerBringsTheFormBack() {
        ActivityAuthorization2PersonalData data = Robolectric.buildActivity(ActivityAuthorization2PersonalData.class).setup().get();
        // Puts the screen in its during-request state, so the test can show that
        // parseCheckPersonalCode restores the form.
        data.findViewById(R.id.llProgress).setVisibility(View.VISIBLE);
        data.findViewById(R.id.llData).setVisibility(View.GONE);
        // An HTML error page instead of a known answer must be handled as a server fault.
        // Afterwards back is allowed again and finishes the screen.
        data.parseCheckPersonalCode("Проверка персонального кода", "<html>502 Bad Gateway</html>");
        assertEquals(View.VISIBLE, data.findViewById(R.id.llData).getVisibility());
        assertEquals("Ошибка работы с сервером: Проблемы при проверке персонального кода", TestBackend.dialogText());
        data.onBackPressed();
        assertTrue(data.isFinishing());
    }
}
