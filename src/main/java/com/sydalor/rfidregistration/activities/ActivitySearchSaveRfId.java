/*
 * Lets an operator look up a car VIN on the server, scan UHF RFID tags through a serial-port
 * reader, and attach every scanned tag to that VIN. onClick routes the buttons. The VIN search
 * runs sendRequest on a worker thread and then parseRequestData on the UI thread, which opens a
 * pick list of VINs. Scanning powers the reader in scaningStart; InventoryThread polls it and
 * hands hex tag IDs to addItems, which removes duplicates on the UI thread. Next starts a chain of
 * sendRfIdMarkToVin and parseRfIdMarkToVin calls that sends one tag per request. That chain is
 * driven by currentSendPosition, and the items list is locked on its own monitor while it is
 * changed.
 */
package com.sydalor.rfidregistration.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.magicrf.uhfreaderlib.reader.Tools;
import com.magicrf.uhfreaderlib.reader.UhfReader;
import com.sydalor.rfidregistration.R;
import com.sydalor.rfidregistration.adapters.AdapterItemCard;
import com.sydalor.rfidregistration.adapters.AdapterItemString;
import com.sydalor.rfidregistration.api.Function;
import com.sydalor.rfidregistration.api.Param;
import com.sydalor.rfidregistration.rfid.ScreenStateReceiver;
import com.sydalor.rfidregistration.rfid.UhfReaderDevice;
import com.znht.iodev2.PowerCtl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySearchSaveRfId extends AppCompatActivity implements View.OnClickListener,
        AdapterItemCard.OnCallbackListener {
    @BindView(R.id.llBtnSearchVin)
    LinearLayout llBtnSearchVin;
    @BindView(R.id.llBtnScaningStart)
    LinearLayout llBtnScaningStart;
    @BindView(R.id.llBtnScaningStop)
    LinearLayout llBtnScaningStop;
    @BindView(R.id.llBtnNext)
    LinearLayout llBtnNext;

    @BindView(R.id.llData)
    LinearLayout llData;
    @BindView(R.id.llProgress)
    LinearLayout llProgress;

    @BindView(R.id.etCarVin)
    EditText etCarVin;
    @BindView(R.id.tvSearchMarkCount)
    TextView tvSearchMarkCount;
    @BindView(R.id.listView)
    ListView listView;

    private AdapterItemCard adapterItemCard;
    /**
     * items holds the hex tag IDs shown by adapterItemCard, and each scan start replaces it with a
     * new list. itemsVins holds the VINs from the latest search; the pick list's click handler
     * reads from it by position.
     */
    private ArrayList<String> items, itemsVins;

    private Function function = new Function();
    private UhfReader uhfReader;
    private UhfReaderDevice readerDevice;
    private ScreenStateReceiver screenReceiver;
    private PowerCtl powerCtl;
    /**
     * Only a default; scaningStart reads the "portPath" shared preference into this field each
     * time a scan starts.
     */
    private String serialPortPath = "/dev/ttysWK2";
    /**
     * Index of the tag being sent. -1 means none has been sent yet; sendRfIdMarkToVin increments
     * it before starting its thread, so the first request uses index 0.
     */
    private int currentSendPosition;
    /**
     * runFlag keeps InventoryThread's loop alive, and startFlag decides whether each pass polls
     * the reader; both are written on the UI thread and read on the inventory thread.
     */
    private boolean runFlag = true;
    private boolean startFlag = true;

    /**
     * Kept in a field so that a click on an item in the VIN pick list can close its own dialog.
     */
    private AlertDialog alertList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_save_rf_id);

        getSupportActionBar().setElevation(0);

        ButterKnife.bind(this);

        // The counter and the tag list stay hidden until the first scan starts. Stop and Next are
        // hidden so the only actions at first are searching and starting a scan.
        tvSearchMarkCount.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        llBtnSearchVin.setOnClickListener(this);
        llBtnScaningStart.setOnClickListener(this);
        llBtnScaningStop.setOnClickListener(this);
        llBtnScaningStop.setVisibility(View.GONE);
        llBtnNext.setOnClickListener(this);
        llBtnNext.setVisibility(View.GONE);

        tvSearchMarkCount.setText("Найдено меток: 0");

        currentSendPosition = -1;

        // An empty list is bound up front so that Next and onDeleteItemClick work before any scan;
        // pressing Next with no scan reports an empty tag list.
        items = new ArrayList<>();
        adapterItemCard = new AdapterItemCard(this, items);
        adapterItemCard.setCallbackListener(this);
        listView.setAdapter(adapterItemCard);

        etCarVin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Forces the field to upper case. setText fires this watcher again, but on that
                // pass the text is already upper case, so the check fails and the recursion stops.
                // The cursor is moved to the end because setText resets it. Example: typing "x"
                // after "AB" gives "ABx", which becomes "ABX" with the cursor after the X.
                String upper = s.toString();
                if(!upper.equals(upper.toUpperCase())) {
                    upper = upper.toUpperCase();
                    etCarVin.setText(upper);
                    etCarVin.setSelection(etCarVin.getText().length());
                }

            }
        });

    }


    @Override
    public void onClick(View view) {
        // Every button first compares the stored personal code with a fixed test code. When they
        // match, only a warning dialog appears and no button action runs.
        if(function.getStringResource(this, "rfid_registration_key_personal_code").equals("001122")){
            showMessage(2, "Тестовый пользователь", "Вы авторизованы как тестовый пользователь поэтому, что бы не засорять нашу базу данных, вам не доступен поиск винов, поиск меток и их отправление");
        } else {
            switch (view.getId()) {
                case R.id.llBtnSearchVin:
                    sendRequest(0);
                    break;
                case R.id.llBtnScaningStart:
                    tvSearchMarkCount.setText("Найдено меток: 0");
                    // A new list and adapter for each scan drop the tags from the previous scan,
                    // and the counter resets to 0.
                    items = new ArrayList<>();
                    adapterItemCard = new AdapterItemCard(this, items);
                    adapterItemCard.setCallbackListener(this);
                    listView.setAdapter(adapterItemCard);

                    tvSearchMarkCount.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);

                    // Only one of Start and Stop is visible at a time. Next stays hidden during a
                    // scan, so sending can only begin after the reader has been stopped.
                    llBtnScaningStart.setVisibility(View.GONE);
                    llBtnScaningStop.setVisibility(View.VISIBLE);
                    llBtnNext.setVisibility(View.GONE);

                    scaningStart();

                    break;

                case R.id.llBtnScaningStop:
                    llBtnScaningStart.setVisibility(View.VISIBLE);
                    llBtnScaningStop.setVisibility(View.GONE);
                    llBtnNext.setVisibility(View.VISIBLE);

                    scaningStop();

                    break;

                case R.id.llBtnNext:
                    // Only the length is checked: the VIN must be exactly 17 characters. The
                    // position is reset to -1 so the chain starts again from the first tag.
                    if (etCarVin.getText().toString().length() == 17) {
                        //Отправка меток для вина
                        if (items.size() > 0) {
                            currentSendPosition = -1;
                            sendRfIdMarkToVin();
                        } else {
                            showMessage(1, "RfId метки не обнаружены", "Список меток RfId для отправления пуст");
                        }
                    } else {
                        showMessage(1, "Ошибка ввода вина автомобиля", "Вин автомобиля должен состоять из 17 символов");
                    }
                    break;
            }
        }

    }

    @Override
    public void onChooseItemClick(int position) {

    }

    @Override
    public void onDeleteItemClick(int position) {
        // Removing under the items lock keeps this change from overlapping the inventory thread's
        // logging loop, which holds the same lock. The position comes from the card adapter's
        // delete callback.
        synchronized (items) {
            items.remove(position);
        }
        tvSearchMarkCount.setText("Найдено меток: " + items.size());
        adapterItemCard.notifyDataSetChanged();
    }

    //Запрос на сервер
    public void sendRequest(final int requestType){
        // When offline, CheckInternet shows its own warning and nothing else happens. Otherwise
        // the progress view replaces the data view until the parse step restores it.
        if(CheckInternet()){
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String requestLog = "";
                    String requestUrl = "";

                    ArrayList<Param> params = new ArrayList<>();

                    // Only request type 0 fills in parameters and a URL. The search sends whatever
                    // is currently in the VIN field, so a partial VIN can be used as a query.
                    switch (requestType) {
                        case 0:
                            params.add(new Param("SearchVINs", ""));
                            params.add(new Param("VIN", etCarVin.getText().toString()));
                            params.add(new Param("Invoice", "false"));
                            requestLog = "Поиск винов";
                            requestUrl = "https://backend.example/api.php";
                        break;
                    }

                    final String finalRequestLog = requestLog;
                    // postRequest blocks, which is why it runs on this worker thread; its result
                    // string is handed back to the UI thread.
                    final String requestResponse = function.postRequest(requestUrl, params);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the activity was destroyed while the request ran, the response
                            // is dropped, because parsing touches views and opens dialogs.
                            if (!isDestroyed()) {
                                parseRequestData(requestType, finalRequestLog, requestResponse);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    public void parseRequestData(int responseParseType, String logTag, String requestResponse){
        Log.w("ActivitySearchSaveRfId - parseRequestData(), " + logTag, requestResponse);
        switch (responseParseType){
            case 0:
                try {
                    itemsVins = new ArrayList<>();

                    // The server may return VIN as a single string or as an array, so the raw text
                    // is checked before parsing. Example: {"VIN":"ABC"} gives one entry, and
                    // {"VIN":["A","B"]} gives two.
                    boolean isObject = isJsonObject(requestResponse, "\"VIN\":");
                    JSONObject jsonObject = new JSONObject(requestResponse);
                    if(isObject){
                        String vin = jsonObject.getString("VIN");
                        itemsVins.add(vin);
                    } else {
                        JSONArray array = jsonObject.getJSONArray("VIN");
                        for (int i = 0; i < array.length(); i++) {
                            String vin = array.getString(i);
                            itemsVins.add(vin);
                        }
                    }
                    // Any failure, such as text that is not JSON or a missing "VIN" key, lands in
                    // the catch block. That block restores the views and shows an error; success
                    // opens the pick list instead.
                    showAlertDialogListWhatAuto(itemsVins);
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    showMessage(1, "Ошибка работы с сервером", "Проблемы при получении списка винов");
                }
                break;
        }
    }


    /**
     * Sends the tag at the next position; parseRfIdMarkToVin calls this again until the last index
     * is reached. When offline, the chain stops with the progress view untouched, because
     * CheckInternet returns false before the views are switched.
     */
    private void sendRfIdMarkToVin(){
        if(CheckInternet()){
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            currentSendPosition++;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    ArrayList<Param> params = new ArrayList<>();

                    params.add(new Param("AddRFIDToVIN", ""));
                    params.add(new Param("VIN", etCarVin.getText().toString()));
                    params.add(new Param("RFID", items.get(currentSendPosition)));
                    final String requestLog = "Отправление RfId мети в вин";
                    String requestUrl = "https://backend.example/api.php";

                    final String requestResponse = function.postRequest(requestUrl, params);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseRfIdMarkToVin(requestLog, requestResponse);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Both "ok" and an "err" whose comment says the tag already exists on some vehicle count as
     * success and move on to the next tag. Any other error shows the server's comment and stops,
     * so the remaining tags are not sent. Example: with 3 tags, the responses for positions 0 and
     * 1 each trigger another send, and the response for position 2 equals size - 1 and shows the
     * success dialog.
     */
    private void parseRfIdMarkToVin(String logTag, String requestResponse){
        Log.w("ActivitySearchSaveRfId - parseRfIdMarkToVin(), " + logTag, requestResponse);
        // Function.POST_ERROR is the string postRequest returns when the request itself failed;
        // that case gets its own generic error message.
        if(requestResponse.equals(Function.POST_ERROR)){
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(requestResponse);
                String status = jsonObject.getString("Status");
                String comment = jsonObject.getString("Comment");

                if(status.equalsIgnoreCase("ok")){
                    if(currentSendPosition == (items.size() - 1)){
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        showMessage(0, "Успех", "Метки RfId сохранены для вина " + etCarVin.getText().toString());
                    } else {
                        sendRfIdMarkToVin();
                    }
                } else if(status.equalsIgnoreCase("err")){
                    // Treating a duplicate as success means that resending tags already attached
                    // to a car does not break the chain.
                    if(comment.contains("уже существует в БД у автомобиля(ей)")){
                        if(currentSendPosition == (items.size() - 1)){
                            llProgress.setVisibility(View.GONE);
                            llData.setVisibility(View.VISIBLE);
                            showMessage(0, "Успех", "Метки RfId сохранены для вина " + etCarVin.getText().toString());
                        } else {
                            sendRfIdMarkToVin();
                        }
                    } else {
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        showMessage(1, "Ошибка при отправлении RfId метки", comment);
                    }
                } else {
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    showMessage(1, "Ошибка работы с сервером", "Проблемы при отправлении RfId меток");
                }

            }catch (Exception e){
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                showMessage(1, "Ошибка работы с сервером", "Проблемы при отправлении RfId меток");
            }
        }
    }

    /**
     * Both flags are set before the thread starts so that its loop does not exit at once. The
     * power lines are switched on before the reader is opened. The port path is set before
     * UhfReader.getInstance, and the output power is set before polling begins. The screen
     * receiver listens for screen on and off events while scanning.
     */
    private void scaningStart(){
        runFlag = true;
        startFlag = true;

        // The path is read again on every start, so a changed preference takes effect from the
        // next scan.
        serialPortPath = getSharedPreferences("portPath", MODE_PRIVATE).getString("portPath", "/dev/ttysWK2");
        powerCtl = new PowerCtl();
        powerCtl.identity_uhf_power(1);
        powerCtl.identity_ctl(1);
        powerCtl.uhf_ctl(1);
        UhfReader.setPortPath(serialPortPath);
        uhfReader = UhfReader.getInstance();
        uhfReader.setOutputPower(26);

        readerDevice = UhfReaderDevice.getInstance();
        screenReceiver = new ScreenStateReceiver();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);

        new InventoryThread().start();
    }

    /**
     * Clearing runFlag ends the inventory loop after its current pass. The receiver is nulled so
     * that onDestroy does not unregister it a second time. Then the reader is closed and the power
     * lines are switched off. powerCtl is used without a null check here because Stop is only
     * visible after scaningStart has created it.
     */
    private void scaningStop(){
        runFlag = false;
        startFlag = false;
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }

        if (uhfReader != null) {
            uhfReader.close();
        }
        if (readerDevice != null) {
            readerDevice.powerOff();
        }
        powerCtl.identity_uhf_power(0);
        powerCtl.identity_ctl(0);
        powerCtl.uhf_ctl(0);
    }

    /**
     * Polls the reader about every 40 ms while both flags are set and passes each non-null tag ID,
     * as a hex string, to addItems. It never touches the adapter itself; every change to the list
     * goes through the UI thread.
     */
    class InventoryThread extends Thread {
        private List<byte[]> epcList;

        @Override
        public void run() {
            super.run();
            while (runFlag) {
                if (startFlag) {
                    // inventoryRealTime returns the tag IDs read in this pass as byte arrays; a
                    // null or empty result skips straight to the sleep.
                    epcList = uhfReader.inventoryRealTime(); //实时盘存
                    if (epcList != null && !epcList.isEmpty()) {
                        for (byte[] epc : epcList) {
                            if (epc != null) {
                                // The hex string from Tools.Bytes2HexString is the key addItems
                                // uses to spot duplicates, so the same tag read twice compares
                                // equal.
                                String epcStr = Tools.Bytes2HexString(epc, epc.length);
                                Log.w("ActivitySearchSaveRfId", "Начало списка");
                                // The UI thread adds and deletes tags under the same lock, so the
                                // list can't change while it is logged here.
                                synchronized (items) {
                                    for (int i = 0; i < items.size(); i++) {
                                        Log.w("ActivitySearchSaveRfId", items.get(i));
                                    }
                                }
                                addItems(epcStr);
                            }
                        }
                    }
                    // The list is cleared before the 40 ms sleep that sets the polling rate.
                    epcList = null;
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Posts to the UI thread so that the list and the adapter change on the thread that draws
     * them. A linear equals search ignores tags that are already listed, so the counter shows
     * distinct tags. Example: reads of A, A, B give [A, B], a count of 2, and two sounds.
     */
    public void addItems(final String addUhf){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isListed = false;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).equals(addUhf)) {
                        isListed = true;
                        break;
                    }
                }
                if(!isListed){
                    synchronized (items) {
                        items.add(addUhf);
                    }
                    tvSearchMarkCount.setText("Найдено меток: " + items.size());
                    adapterItemCard.notifyDataSetChanged();
                    // The sound plays on a separate thread, and each MediaPlayer releases itself
                    // when it completes, so repeated finds do not keep players alive.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            MediaPlayer mp = MediaPlayer.create(ActivitySearchSaveRfId.this, R.raw.msg);
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    player.release();
                                }
                            });
                            mp.start();
                        }
                    };
                    new Thread(runnable).start();
                }
                Log.w("ActivitySearchSaveRfId", items.toString());
            }
        });
    }

    @Override
    protected void onPause() {
        startFlag = false;
        startFlag = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Same shutdown as scaningStop, plus a null check on powerCtl because a scan may never have
     * started. Clearing the flags lets a running inventory thread leave its loop.
     */
    @Override
    protected void onDestroy() {
        runFlag = false;
        startFlag = false;
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        if (uhfReader != null) {
            uhfReader.close();
        }
        if (readerDevice != null) {
            readerDevice.powerOff();
        }
        if (powerCtl != null) {
            powerCtl.identity_uhf_power(0);
            powerCtl.identity_ctl(0);
            powerCtl.uhf_ctl(0);
        }
        super.onDestroy();
    }

    /**
     * typeStatus 0 shows the success icon, 1 the error icon and 2 the warning icon; any other
     * value leaves the icons as the layout inflates them. A new dialog is built on every call, and
     * its OK button cancels it.
     */
    private void showMessage(int typeStatus, String title, String text){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View viewDialog = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        ImageView ivPositive = viewDialog.findViewById(R.id.ivPositive);
        ImageView ivNegative = viewDialog.findViewById(R.id.ivNegative);
        ImageView ivWarning = viewDialog.findViewById(R.id.ivWarning);

        switch (typeStatus){
            case 0:
                //Positive - success
                ivPositive.setVisibility(View.VISIBLE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.GONE);
                break;
            case 1:
                //Negative - error
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);
                break;
            case 2:
                //Warning - warning
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.VISIBLE);
                break;
        }

        TextView tvTitle = viewDialog.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = viewDialog.findViewById(R.id.tvMessage);
        tvMessage.setText(text);
        LinearLayout btnOk = viewDialog.findViewById(R.id.btnOk);
        builder.setView(viewDialog);
        final AlertDialog alert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });
        alert.show();
    }

    /**
     * The parameter items shadows the tag-list field. The click handler reads itemsVins, which
     * parseRequestData passes in as this same list. Writing the chosen VIN into the field also
     * runs the upper-case watcher, and then alertList closes the dialog.
     */
    private void showAlertDialogListWhatAuto(ArrayList<String> items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View viewDialog = getLayoutInflater().inflate(R.layout.alert_dialog_list_what_autho, null);
        builder.setCancelable(true);
        ListView lvWhatAutho = viewDialog.findViewById(R.id.lvWhatAutho);
        AdapterItemString adapterItemString = new AdapterItemString(this, items);
        adapterItemString.setCallbackListener(new AdapterItemString.OnCallbackListener() {
            @Override
            public void onItemStringClick(int position) {
                etCarVin.setText(itemsVins.get(position));
                alertList.cancel();
            }
        });
        lvWhatAutho.setAdapter(adapterItemString);
        lvWhatAutho.setVisibility(View.VISIBLE);
        builder.setView(viewDialog);
        alertList = builder.create();
        alertList.show();
    }

    /**
     * Builds val one character at a time and resets it whenever it is shorter than searchString
     * and not contained in it. Once val reaches the length of searchString, the next character
     * decides the result: '"' means a string value and returns true, '[' means an array and
     * returns false. Example: {"VIN":"X"} resets on '{', grows through '"VIN":', and then sees
     * '"', so it returns true. Text with neither match falls through to false.
     */
    public boolean isJsonObject(String testString, String searchString){
        StringBuilder val = new StringBuilder();
        for(int i = 0; i < testString.length(); i++){
            val.append(testString.charAt(i));
            if(val.length() < searchString.length() && !searchString.contains(val.toString())){
                val = new StringBuilder();
            }
            if(val.length() == searchString.length()){
                if(testString.charAt(i + 1) == '"'){
                    Log.w("ActivitySearchSaveRfId", "Джсон объект");
                    return true;
                } else if(testString.charAt(i + 1) == '['){
                    Log.w("ActivitySearchSaveRfId", "Джсон массив");
                    return false;
                }
            }
        }
        Log.w("ActivitySearchSaveRfId", "Джсон не определено");
        return false;
    }

    /**
     * Returns whether Function reports a connection, and shows the offline warning itself, so
     * callers only need to stop.
     */
    private boolean CheckInternet(){
        if(function.isOnline(this)){
            return true;
        } else {
            showMessage(2, "Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    /**
     * Back moves the task to the background instead of finishing the activity, so a running scan
     * keeps going and onDestroy is not reached this way.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
