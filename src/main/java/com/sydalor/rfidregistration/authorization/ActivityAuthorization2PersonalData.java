/*
 * Collects a last name, a first name and a six-character personal code, and on success stores all
 * three as string resources through Function, then finishes with RESULT_OK. A code equal to one
 * fixed value is stored at once. Any other six-character code is posted to a server on a worker
 * thread, and the reply is handed back to the UI thread for parsing. While that request runs, the
 * progress layout is visible and the data layout is hidden; onBackPressed reads that same
 * visibility to refuse leaving mid-request. Every error path restores the form and reports through
 * a custom dialog.
 */
package com.sydalor.rfidregistration.authorization;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.rfidregistration.R;
import com.sydalor.rfidregistration.api.Function;
import com.sydalor.rfidregistration.api.Param;

import java.util.ArrayList;

public class ActivityAuthorization2PersonalData extends AppCompatActivity {

    /**
     * Shared helper for resource storage, connectivity checks and the HTTP post; it is used from
     * both the UI thread and the worker thread.
     */
    private Function function = new Function();

    /**
     * These fields are filled by the generated ActivityAuthorization2PersonalData_ViewBinding when
     * ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;
    @BindView(R.id.etLastname) EditText etLastname;
    @BindView(R.id.etName) EditText etName;
    @BindView(R.id.etCode) EditText etCode;
    @BindView(R.id.llBtnNext) LinearLayout llBtnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authorization_2_personal_data);

        getSupportActionBar().setElevation(0);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout and the listener below dereferences them.
        ButterKnife.bind(this);

        llBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three fields must be non-empty before the code is examined; the lengths are
                // of the raw text, so spaces count.
                if (etLastname.getText().toString().length() > 0
                        && etName.getText().toString().length() > 0
                        && etCode.getText().toString().length() > 0) {
                    // This exact code skips the server check and saves the data directly, in the
                    // same way a confirmed server reply does.
                    if (etCode.getText().toString().equals("001122")) {
                        function.setStringResource(ActivityAuthorization2PersonalData.this, "rfid_registration_key_lastname", etLastname.getText().toString());
                        function.setStringResource(ActivityAuthorization2PersonalData.this, "rfid_registration_key_name", etName.getText().toString());
                        function.setStringResource(ActivityAuthorization2PersonalData.this, "rfid_registration_key_personal_code", etCode.getText().toString());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Only the length is checked here, not that the characters are digits; for
                        // example, a 5-character code is rejected and cleared, while any
                        // 6-character code is sent to the server.
                        if (etCode.getText().toString().length() == 6) {
                            CheckPersonalCode();
                        } else {
                            showMessage(1, "Ошибка ввода персонального кода", "Персональный код состоит из 6 цифр");
                            etCode.setText("");
                        }
                    }
                } else {
                    showMessage(1, "Ошибка ввода данных", "Указаны не все данные");
                }
            }
        });
    }

    /**
     * When offline, this only shows the warning from CheckInternet. Otherwise it switches to the
     * progress view before starting the request, so back navigation is refused until the reply is
     * handled.
     */
    public void CheckPersonalCode() {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Param> parameters = new ArrayList<>();
                    parameters.add(new Param("IsThisKeyCodeValid", ""));
                    parameters.add(new Param("KeyUser", etCode.getText().toString()));
                    // postRequest is called here, off the UI thread; parseCheckPersonalCode treats
                    // Function.POST_ERROR as a failed request and anything else as the server's
                    // reply.
                    final String answer = function.postRequest("https://app.example/api.php", parameters);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reply may arrive after the activity has been closed, and in that
                            // case updating its views is skipped.
                            if (!isDestroyed()) {
                                parseCheckPersonalCode("Проверка персонального кода", answer);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * TAG only labels the log output. POST_ERROR is compared exactly and first; other replies are
     * matched case-insensitively against the two expected words, and any third value is treated as
     * a server error. Only the success branch leaves the progress view showing, because the
     * activity finishes there.
     */
    public void parseCheckPersonalCode(String TAG, String answer) {
        Log.w("Парсинг", TAG);
        Log.w("Результат", answer);
        if (answer.equals(Function.POST_ERROR)) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
        } else {
            try {
                if (answer.equalsIgnoreCase("ИСТИНА")) {
                    function.setStringResource(ActivityAuthorization2PersonalData.this, "rfid_registration_key_lastname", etLastname.getText().toString());
                    function.setStringResource(ActivityAuthorization2PersonalData.this, "rfid_registration_key_name", etName.getText().toString());
                    function.setStringResource(ActivityAuthorization2PersonalData.this, "rfid_registration_key_personal_code", etCode.getText().toString());
                    setResult(RESULT_OK);
                    finish();
                } else if (answer.equalsIgnoreCase("ЛОЖЬ")) {
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    showMessage(1, "Ошибка персонального кода", "Введенный вами персональный код не найден в базе, повторите ввод еще раз");
                    // Clearing the code forces a fresh entry, while the entered names are kept.
                    etCode.setText("");
                } else {
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    showMessage(1, "Ошибка работы с сервером", "Проблемы при проверке персонального кода");
                    etCode.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                showMessage(1, "Ошибка работы с сервером", "Проблемы при проверке персонального кода");
                etCode.setText("");
            }
        }
    }

    /**
     * type selects the icon: 0 shows the positive icon, 1 the negative icon and 2 the warning
     * icon; any other value leaves the layout's default visibility. The OK button cancels the
     * dialog built from this same view.
     */
    private void showMessage(int type, String title, String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityAuthorization2PersonalData.this);
        // The view is inflated with a null parent because the dialog, not an activity view,
        // becomes its container.
        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        ImageView ivPositive = dialogView.findViewById(R.id.ivPositive);
        ImageView ivNegative = dialogView.findViewById(R.id.ivNegative);
        ImageView ivWarning = dialogView.findViewById(R.id.ivWarning);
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
            default:
                break;
        }
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        LinearLayout btnOk = dialogView.findViewById(R.id.btnOk);

        // Connect the dialogBuilder with our custom view.
        dialogBuilder.setView(dialogView);
        final AlertDialog alert = dialogBuilder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
            }
        });

        // Display the dialog.
        alert.show();
    }

    /**
     * Returns the connectivity result and, when offline, also shows the warning dialog itself, so
     * callers do not need to report it.
     */
    private boolean CheckInternet() {
        if (function.isOnline(this)) {
            return true;
        } else {
            showMessage(2, "Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The action bar's up arrow is routed through onBackPressed so that it obeys the same
            // in-progress guard.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Progress visibility serves as the request-in-flight flag. Leaving is allowed only when
        // progress is not visible, and then RESULT_CANCELED is returned to the caller.
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }
    }
}
