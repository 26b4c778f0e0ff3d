/*
 * Start screen of the authorization flow. It offers four links (the website, the data policy page,
 * the dialer and the store listing) and a start button. The start button checks connectivity,
 * hides the form behind a progress panel and posts a request on a background thread. parseVersion
 * then reads the reply on the UI thread and opens the code screen or the personal-data screen.
 * onActivityResult chains the code screen to personal data and personal data to
 * ActivitySearchSaveRfId. The form comes back on errors and cancels; the progress panel stays
 * visible while a child screen is open.
 */
package com.sydalor.rfidregistration.authorization;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.rfidregistration.R;
import com.sydalor.rfidregistration.activities.ActivitySearchSaveRfId;
import com.sydalor.rfidregistration.api.Function;
import com.sydalor.rfidregistration.api.Param;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityAuthorization0Start extends AppCompatActivity implements View.OnClickListener {
    /**
     * The bound views stay null until ButterKnife.bind runs in onCreate. llProgress and llData are
     * swapped as a pair: exactly one of them is visible once a request starts.
     */
    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.llData)
    LinearLayout llData;
    @BindView(R.id.llFirm)
    LinearLayout llFirm;
    @BindView(R.id.llPolitica)
    LinearLayout llPolitica;
    @BindView(R.id.llCallNext)
    LinearLayout llCallNext;
    @BindView(R.id.llVersion)
    LinearLayout llVersion;
    @BindView(R.id.llBtnStart)
    LinearLayout llBtnStart;

    /**
     * A single Function is shared by the network call, the connectivity check and reading stored
     * strings.
     */
    private Function function;

    /**
     * These codes only tell onActivityResult which child screen returned, so they need only differ
     * from each other.
     */
    private final int START_ACTIVITY_FOR_RESULT_1_CODE = 4752;
    private final int START_ACTIVITY_FOR_RESULT_2_PERSONAL_DATA = 9375;

    public ActivityAuthorization0Start() {
        function = new Function();
    }

    //--------------------- Создание активити ---------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_authorization_0_start);

        // Binding has to follow setContentView because it looks views up in the inflated layout.
        // The setOnClickListener calls below need these fields to be non-null.
        ButterKnife.bind(this);

        llFirm.setOnClickListener(this);
        llPolitica.setOnClickListener(this);
        llCallNext.setOnClickListener(this);
        llVersion.setOnClickListener(this);
        llBtnStart.setOnClickListener(this);
    }

    //--------------------- Обработчик нажатий ---------------------
    @Override
    public void onClick(View view) {
        // All five bound layouts send their taps here and are told apart by view id.
        switch (view.getId()) {

            case R.id.llFirm:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://company.example"));
                startActivity(browserIntent);
                break;

            case R.id.llPolitica:
                Intent browserIntent1 = new Intent(Intent.ACTION_VIEW);
                browserIntent1.setData(Uri.parse("http://company.example/pd-policy"));
                startActivity(browserIntent1);
                break;

            case R.id.llCallNext:
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:80000000000"));
                // Dialing starts only if some app can handle ACTION_DIAL; otherwise the tap does
                // nothing.
                if (callIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(callIntent);
                }
                break;

            case R.id.llVersion:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sydalor.rfidregistration")));
                break;

            case R.id.llBtnStart:
                getVersion();
                break;
        }
    }

    //--------------------- Получение версии приолжения на сервере ---------------------
    public void getVersion() {
        // When offline, CheckInternet has already shown its warning dialog, so nothing else
        // happens and the form stays usable.
        if (CheckInternet()) {
            // Hiding the form removes the start button, so a second request can't be fired while
            // one is running.
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            // postRequest blocks on the network, which Android forbids on the main thread. The
            // reply is handed back with runOnUiThread because the views may only be touched there.
            new Thread(new Runnable() {
                public void run() {
                    String api = "https://app.company.example/api.php";
                    ArrayList<Param> params = new ArrayList<>();
                    params.add(new Param("version14", ""));

                    // parseVersion treats an answer equal to Function.POST_ERROR as a failed
                    // request.
                    final String answer = function.postRequest(api, params);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // A screen destroyed meanwhile (closed or rotated) can't show the answer.
                            if (!isDestroyed()) {
                                parseVersion("Получение версии приложения", answer);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    //--------------------- Парсинг ответа версии приолжения на сервере ---------------------
    public void parseVersion(String comment, String answer) {
        Log.w("ActivityAuthorization0Start" + " - " + "parseVersion(), " + comment, answer);

        if (answer.equals(Function.POST_ERROR)) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);

            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
        } else {
            try {
                // Android's JSONObject.getString coerces numbers, so both {"version":"3"} and
                // {"version":3} continue. {"version":"2"} shows the outdated-app warning. Non-JSON
                // input or a missing "version" key throws and lands in the catch below.
                JSONObject response = new JSONObject(answer);

                String version = response.getString("version");

                if ("3".equalsIgnoreCase(version)) {
                    // ActivityAuthorization1Code stores this flag as "true" after a code is
                    // accepted, so a later start skips the code screen. Any other stored value
                    // sends the user to the code screen. In both branches the progress panel stays
                    // visible until onActivityResult.
                    if (function.getStringResource(this, "rfid_registration_key_is_first_start").equals("true")) {
                        startActivityForResult(new Intent(this, ActivityAuthorization2PersonalData.class), START_ACTIVITY_FOR_RESULT_2_PERSONAL_DATA);
                    } else {
                        startActivityForResult(new Intent(this, ActivityAuthorization1Code.class), START_ACTIVITY_FOR_RESULT_1_CODE);
                    }
                } else {
                    // The warning tells the user to tap the version text, which llVersion opens as
                    // the store listing.
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);

                    showMessage(2, "Приложение устарело", "У вас установлена старая версия приложения, обновите приложение, нажав на текст с версией внизу экрана");
                }

            } catch (Exception e) {
                // The catch covers any exception, JSON or not, and restores the form in the same
                // way as a failed request.
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);

                showMessage(1, "Ошибка работы с сервером", "Проблемы при проверке версии приложения");
            }
        }
    }

    //--------------------- Получение результата из активити ---------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_CANCELED brings the form back, and so does opening ActivitySearchSaveRfId. A
        // valid code goes on to personal data with the progress panel still showing.
        switch (requestCode) {
            case START_ACTIVITY_FOR_RESULT_1_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.w("ActivityAuthorization0Start", "Проверка сохранения первого запуска");
                        // This reads back the flag that ActivityAuthorization1Code wrote just
                        // before it finished.
                        Log.w("KEY_IS_FIRST_START", function.getStringResource(this, "rfid_registration_key_is_first_start"));

                        startActivityForResult(new Intent(this, ActivityAuthorization2PersonalData.class), START_ACTIVITY_FOR_RESULT_2_PERSONAL_DATA);
                        break;

                    case RESULT_CANCELED:
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        break;
                }
                break;

            case START_ACTIVITY_FOR_RESULT_2_PERSONAL_DATA:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.w("ActivityAuthorization0Start", "Проверка сохранения работающего пользователя");

                        // These three logs only read back the strings stored under these keys;
                        // they change nothing.
                        Log.w("KEY_LASTNAME", function.getStringResource(this, "rfid_registration_key_lastname"));
                        Log.w("KEY_NAME", function.getStringResource(this, "rfid_registration_key_name"));
                        Log.w("KEY_PESONAL_CODE", function.getStringResource(this, "rfid_registration_key_personal_code"));

                        // This screen stays on the back stack under ActivitySearchSaveRfId and
                        // shows its form again for when the user comes back.
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        startActivity(new Intent(this, ActivitySearchSaveRfId.class));
                        break;

                    case RESULT_CANCELED:
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        break;
                }
                break;
        }
    }

    //--------------------- Показ диалогового сообщения ---------------------
    // Тип сообщения: 0=Ок; 1=Ошибка; 2=Предупреждение.
    private void showMessage(int type, String title, String message) {
        // The dialog is built from a custom layout with an OK button instead of builder buttons.
        // It uses this activity as context, which is why the reply handlers check isDestroyed
        // before calling here.
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAuthorization0Start.this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        ImageView ivPositive = view.findViewById(R.id.ivPositive);
        ImageView ivNegative = view.findViewById(R.id.ivNegative);
        ImageView ivWarning = view.findViewById(R.id.ivWarning);
        // Only types 0, 1 and 2 change the icons. Any other value leaves all three icons as the
        // layout defines them.
        switch (type) {
            case 0:
                ivPositive.setVisibility(View.VISIBLE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.GONE);
                break;
            case 1:
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);
                break;
            case 2:
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.VISIBLE);
                break;
        }

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        LinearLayout llBtnOk = view.findViewById(R.id.btnOk);

        tvTitle.setText(title);
        tvMessage.setText(message);

        // The view has to be set before create(), because the AlertDialog is built from the
        // builder's state at that moment.
        builder.setView(view);
        AlertDialog ad = builder.create();

        // The listener captures ad, which works because ad is never reassigned after create().
        llBtnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ad.cancel();
            }
        });
        ad.show();
    }

    //--------------------- Проверки наличия интернета ---------------------
    private boolean CheckInternet() {
        // When offline, the warning is shown here and false is returned, so callers only need to
        // stop.
        boolean isOnline = true;

        if (!function.isOnline(this)) {
            showMessage(2, "Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            isOnline = false;
        }

        return isOnline;
    }
}
