/*
 * Screen for entering an authorization code. The Next button accepts only an 8-character entry and
 * then calls accessCode. accessCode checks connectivity, swaps to the progress panel and posts the
 * code on a background thread. parseAccessCode handles the reply on the UI thread. On result
 * "true" it stores the first-start flag and finishes with RESULT_OK, which the start screen turns
 * into opening personal data. On "false", any other result or a parse error it shows a dialog and
 * clears the field. Back and the up button are refused while the progress panel is visible.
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

import org.json.JSONObject;

public class ActivityAuthorization1Code extends AppCompatActivity {
    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.llData)
    LinearLayout llData;
    @BindView(R.id.etCode)
    EditText etCode;
    @BindView(R.id.llBtnNext)
    LinearLayout llBtnNext;

    /**
     * One Function instance is used for the network call, the connectivity check and storing the
     * first-start flag.
     */
    private Function function;

    public ActivityAuthorization1Code() {
        this.function = new Function();
    }

    //--------------------- Создание активити ---------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_1_code);
        getSupportActionBar().setElevation(0);

        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected and is
        // routed to onBackPressed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ButterKnife.bind(this);

        llBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked here: "1234567" shows the error, while any 8
                // characters go on to the server.
                if (etCode.getText().toString().length() == 8) {
                    accessCode();
                } else {
                    showMessage(1, "Ошибка ввода данных", "Код авторизации состоит из 8 цифр");
                }
            }
        });
    }

    //--------------------- Проверка кода авторизации ---------------------
    private void accessCode() {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            new Thread(new Runnable() {
                public void run() {
                    String api = "https://app.company.example/api.php";
                    ArrayList<Param> params = new ArrayList<>();
                    // The typed code is sent as the value of the "version1" parameter.
                    params.add(new Param("version1", etCode.getText().toString()));

                    final String answer = function.postRequest(api, params);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // A screen destroyed while the request ran is skipped, because showing
                            // a dialog on it would fail.
                            if (!isDestroyed()) {
                                parseAccessCode("Отправление кода авторизации", answer);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    //--------------------- Парсинг ответа на проверку кода авторизации ---------------------
    private void parseAccessCode(String comment, String answer) {
        Log.w("ActivityAuthorization1Code" + " - " + "parseAccessCode(), " + comment, answer);

        if (answer.equals(Function.POST_ERROR)) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);

            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
        } else {
            try {
                JSONObject response = new JSONObject(answer);

                // Android's getString coerces values, so {"result":true} and {"result":"TRUE"}
                // both count as success. {"result":"false"} means a wrong code. Any other value
                // shows the server error.
                String result = response.getString("result");

                if (result.equalsIgnoreCase("true")) {
                    // ActivityAuthorization0Start.parseVersion reads this flag on later starts to
                    // skip this screen.
                    function.setStringResource(this, "rfid_registration_key_is_first_start", "true");

                    setResult(RESULT_OK);
                    // The screen finishes with the progress panel still visible. The start
                    // screen's onActivityResult then opens personal data.
                    finish();
                } else if (result.equalsIgnoreCase("false")) {
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);

                    showMessage(1, "Ошибка кода авторизации", "Введен неверный код авторизации, повторите ввод еще раз");
                    // Clearing the field makes the user type all 8 characters again before Next
                    // passes its length check.
                    etCode.setText("");
                } else {
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);

                    showMessage(1, "Ошибка работы с сервером", "Проблемы при проверке кода авторизации");
                    etCode.setText("");
                }

            } catch (Exception e) {
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);

                showMessage(1, "Ошибка работы с сервером", "Проблемы при проверке кода авторизации");
                etCode.setText("");
            }
        }
    }

    //--------------------- Показ диалогового сообщения ---------------------
    // Тип сообщения: 0=Ок; 1=Ошибка; 2=Предупреждение.
    private void showMessage(int type, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAuthorization1Code.this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        ImageView ivPositive = view.findViewById(R.id.ivPositive);
        ImageView ivNegative = view.findViewById(R.id.ivNegative);
        ImageView ivWarning = view.findViewById(R.id.ivWarning);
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

        builder.setView(view);
        AlertDialog ad = builder.create();

        llBtnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ad.cancel();
            }
        });
        ad.show();
    }

    //--------------------- Проверки наличия интернета ---------------------
    private boolean CheckInternet() {
        // When offline, the warning is shown here and false is returned, so accessCode does
        // nothing further.
        boolean isOnline = true;

        if (!function.isOnline(this)) {
            showMessage(2, "Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            isOnline = false;
        }

        return isOnline;
    }

    //--------------------- Кнопка "Назад" ---------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A visible progress panel means a request is running. Leaving now would drop its answer
        // through the isDestroyed check, so a toast is shown instead. RESULT_CANCELED makes the
        // start screen restore its form.
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }
    }
}
