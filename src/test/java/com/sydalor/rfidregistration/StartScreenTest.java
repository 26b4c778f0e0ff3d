/*
 * Robolectric tests of the start screen: its links, and what the Start button does for each
 * outcome of the version check. Each test gets a freshly built activity from the field
 * initializer, because JUnit creates a new instance per test. formShown defines the resting state,
 * with the form visible and the progress hidden. The backend is stopped after the class, and tests
 * that need it start it themselves.
 */
package com.sydalor.rfidregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.sydalor.rfidregistration.authorization.ActivityAuthorization0Start;
import com.sydalor.rfidregistration.authorization.ActivityAuthorization1Code;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    private final ActivityAuthorization0Start activity = Robolectric.buildActivity(ActivityAuthorization0Start.class).setup().get();
    private final ShadowActivity shadow = shadowOf(activity);

    @AfterClass
    public static void stopBackend() throws InterruptedException {
        TestBackend.stop();
    }

    private boolean formShown() {
        // Both conditions are required: a visible form together with hidden progress marks an idle
        // screen.
        return activity.findViewById(R.id.llData).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.llProgress).getVisibility() == View.GONE;
    }

    @Test
    public void linksOpenSitePolicyDialerAndStore() {
        // Registers an activity for the dial intent, so that intent resolves in the test
        // environment, which has no dialer.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "dialer.Dial";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:80000000000")), dialer);

        int[] links = {R.id.llFirm, R.id.llPolitica, R.id.llCallNext, R.id.llVersion};
        String[] expected = {
                Intent.ACTION_VIEW + " http://company.example",
                Intent.ACTION_VIEW + " http://company.example/pd-policy",
                Intent.ACTION_DIAL + " tel:80000000000",
                Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=com.sydalor.rfidregistration"};
        // Each link's click must launch exactly the intent at the same index of expected, compared
        // as its action plus its data.
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(expected[i], intent.getAction() + " " + intent.getData());
        }
    }

    @Test
    public void version3OpensTheCodeScreenAndBackBringsTheFormBack() throws Exception {
        TestBackend.start();
        activity.findViewById(R.id.llBtnStart).performClick();
        // The start screen accepts version 3 and launches the code screen. A cancelled result from
        // that screen must bring the form back.
        TestBackend.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult code = shadow.getNextStartedActivityForResult();
        assertEquals(ActivityAuthorization1Code.class.getName(), code.intent.getComponent().getClassName());

        shadow.receiveResult(code.intent, Activity.RESULT_CANCELED, null);
        assertTrue(formShown());
    }

    @Test
    public void anotherVersionShowsTheOutdatedWarning() throws Exception {
        TestBackend.start();
        // Rewrites the backend data to report version 2, which must produce the outdated warning
        // and launch nothing.
        Files.write(TestBackend.DATA, TestBackend.data().replace("version 3", "version 2").getBytes(StandardCharsets.UTF_8));
        activity.findViewById(R.id.llBtnStart).performClick();
        TestBackend.idleUntil(this::formShown);
        assertTrue(TestBackend.dialogText().startsWith("Приложение устарело"));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void serverDownShowsTheServerError() throws Exception {
        // With no backend running, the request fails with the generic server error and the form
        // returns.
        TestBackend.stop();
        activity.findViewById(R.id.llBtnStart).performClick();
        TestBackend.idleUntil(this::formShown);
        assertEquals("Ошибка работы с сервером: Проблемы при выполнении запроса", TestBackend.dialogText());
    }

    @Test
    public void offlineShowsTheWarningAndSendsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the check fails before any request, so no wait is needed and the
        // form stays shown.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.llBtnStart).performClick();
        assertTrue(TestBackend.dialogText().startsWith("Отсутствует подключение к интернету"));
        assertTrue(formShown());
    }
}
