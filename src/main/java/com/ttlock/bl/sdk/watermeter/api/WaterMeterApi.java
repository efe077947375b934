/*
 * Runs each water meter operation as a loop between a command server and the meter. A public
 * operation stores its arguments in the connector's shared ConnectParam, sets the step to
 * GET_RANDOM_KEY with an operation-specific usage, and posts it from a pool thread. On the main
 * thread, a reply that is neither finished nor failed holds a hex command, which is written to the
 * meter once it is connected. onCommandResponse saves the meter's hex answer, moves to the
 * server's next step and posts again. The loop ends when the server reports finish or a failure,
 * and both cases clear the saved answers.
 */
package com.ttlock.bl.sdk.watermeter.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ttlock.bl.sdk.base.BaseSDKApi;
import com.ttlock.bl.sdk.base.BaseScanManager;
import com.ttlock.bl.sdk.electricmeter.model.ElectricMeterRequestResult;
import com.ttlock.bl.sdk.entity.FirmwareInfo;
import com.ttlock.bl.sdk.net.OkHttpRequest;
import com.ttlock.bl.sdk.service.ThreadPool;
import com.ttlock.bl.sdk.util.DigitUtil;
import com.ttlock.bl.sdk.util.GsonUtil;
import com.ttlock.bl.sdk.watermeter.callback.AddCallback;
import com.ttlock.bl.sdk.watermeter.callback.ClearRemainingWaterCallback;
import com.ttlock.bl.sdk.watermeter.callback.DeleteCallback;
import com.ttlock.bl.sdk.watermeter.callback.EnterUpgradeModeCallback;
import com.ttlock.bl.sdk.watermeter.callback.GetFeatureValueCallback;
import com.ttlock.bl.sdk.watermeter.callback.ReadDataCallback;
import com.ttlock.bl.sdk.watermeter.callback.RechargeCallback;
import com.ttlock.bl.sdk.watermeter.callback.ScanWaterMeterCallback;
import com.ttlock.bl.sdk.watermeter.callback.SetRemainingWaterCallback;
import com.ttlock.bl.sdk.watermeter.callback.SetTotalUsageCallback;
import com.ttlock.bl.sdk.watermeter.callback.SetWaterOnOffCallback;
import com.ttlock.bl.sdk.watermeter.callback.SetWorkModeCallback;
import com.ttlock.bl.sdk.watermeter.callback.WaterMeterCallback;
import com.ttlock.bl.sdk.watermeter.model.ConnectParam;
import com.ttlock.bl.sdk.watermeter.model.WaterMeterError;

import java.util.HashMap;
import java.util.Map;

class WaterMeterApi extends BaseSDKApi {

    /**
     * Server replies are posted to the main looper, so parsing, Bluetooth writes and callbacks run
     * on the main thread, not on the pool thread that made the request.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Default endpoint for every request; configure replaces it.
     */
    private String executeUrl = "https://servlet.meter-cloud.example/waterMeterCommand/executeCommand";
    private String clientId;
    private String accessToken;

    /**
     * Holds the last successful server reply. sendCommand2 writes its command to the meter, and
     * onCommandResponse reads the next command and usage from it, so it must be set before either
     * of them runs.
     */
    private ElectricMeterRequestResult commandResult;

    /**
     * command and commandUsage describe the step being sent. Each public operation resets command
     * to GET_RANDOM_KEY, and onCommandResponse then replaces both with the values the server
     * chose.
     */
    private String command;
    private String commandUsage;
    /**
     * Meter answers are kept as upper-case hex ending in 0D0A. randomResponse holds the answer to
     * GET_RANDOM_KEY and executeResponse the answer to any later step. Both go into each later
     * request while non-empty and are cleared when the operation succeeds or fails.
     */
    private String randomResponse;
    private String executeResponse;


    /**
     * Until this is called, clientId and accessToken are null, and every request carries them as
     * null map values.
     */
    public void configure(String url, String clientId, String accessToken) {
        this.executeUrl = url;
        this.clientId = clientId;
        this.accessToken = accessToken;
    }

    /**
     * Hands this fixed UUID string and the callback to the shared scan manager; stopScan2 stops
     * that same manager.
     */
    public void startScan2(ScanWaterMeterCallback scanWaterMeterCallback) {
        BaseScanManager.getInstance().startScan("00001411-0000-1000-8000-00805f9b34fb", scanWaterMeterCallback);
    }

    public void stopScan2() {
        BaseScanManager.getInstance().stopScan();
    }

    /**
     * Like every operation here, this replaces the connector's single ConnectParam and this
     * object's usage. Starting another operation before this one finishes changes what its later
     * requests send. payMode and price are only read in buildRequestParams when the param has no
     * raw map.
     */
    public void bindWithPayMode(String number, String mac, int payMode, double price) {
        ConnectParam connectParam = new ConnectParam();
        connectParam.setName(number);
        connectParam.setMac(mac);
        connectParam.setPayMode(payMode);
        connectParam.setPrice(price);
        WaterMeterConnector.getInstance().setConnectParam(connectParam);

        commandUsage = "BATCH_BIND";
        this.command = "GET_RANDOM_KEY";
        executeRequest();
    }

    /**
     * Only mac, payMode and price are set; every other field stays as a new ConnectParam has it.
     */
    public void updatePayMode(String mac, int payMode, double price) {
        ConnectParam connectParam = new ConnectParam();
        connectParam.setMac(mac);
        connectParam.setPayMode(payMode);
        connectParam.setPrice(price);
        WaterMeterConnector.getInstance().setConnectParam(connectParam);

        commandUsage = "UPDATE_PAY_MODE";
        this.command = "GET_RANDOM_KEY";
        executeRequest();
    }

    /**
     * Sends only the common parameters, because BATCH_UN_BIND has no case in buildRequestParams.
     */
    public void batchUnBind(String mac) {
        ConnectParam connectParam = new ConnectParam();
        connectParam.setMac(mac);
        WaterMeterConnector.getInstance().setConnectParam(connectParam);

        commandUsage = "BATCH_UN_BIND";
        this.command = "GET_RANDOM_KEY";
        executeRequest();

    }

    /**
     * Sent as totalM3 in the double's String.valueOf form, so 12.5 becomes "12.5".
     */
    public void setTotalUsage(String mac, double totalUsage) {
        ConnectParam connectParam = new ConnectParam();
        connectParam.setMac(mac);
        connectParam.setTotalUsage(totalUsage);
        WaterMeterConnector.getInstance().setConnectParam(connectParam);

        commandUsage = "SET_TOTAL_M3";
        this.command = "GET_RANDOM_KEY";
        executeRequest();
    }

    /**
     * Sent as onOff: true becomes "1" and false becomes "0".
     */
    public void setPowerOn(String mac, boolean isPowerOn) {
        ConnectParam connectParam = new ConnectParam();
        connectParam.setMac(mac);
        connectParam.setPowerOn(isPowerOn);
        WaterMeterConnector.getInstance().setConnectParam(connectParam);

        commandUsage = "SET_ON_OFF";
        this.command = "GET_RANDOM_KEY";
        executeRequest();
    }

    /**
     * The string is sent as remainderM3 without any parsing.
     */
    public void setRemainderM3(String mac, String remainderM3) {
        ConnectParam connectParam = new ConnectParam();
        connectParam.setMac(mac);
        connectParam.setRemainderM3(remainderM3);
        WaterMeterConnector.getInstance().setConnectParam(connectParam);

        commandUsage = "SET_REMAINDER_M3";
        this.command = "GET_RANDOM_KEY";
        executeRequest();
    }

    /**
     * Like upgradeMeter, queryState and queryFeatureValue, this sets only the mac, and its usage
     * adds no extra request fields.
     */
    public void clearMeter(String mac) {
        ConnectParam connectParam = new ConnectParam();
        connectParam.setMac(mac);
        WaterMeterConnector.getInstance().setConnectParam(connectParam);

        commandUsage = "CLEAR_METER";
        this.command = "GET_RANDOM_KEY";
        executeRequest();
    }

    /**
     * chargeAmount goes out as rechargeAmount only when DigitUtil.isZero reports it as non-zero,
     * while chargeM3 is always sent. For example, recharge(mac, 0, 3) sends rechargeM3 "3.0" and
     * no rechargeAmount.
     */
    public void recharge(String mac, double chargeAmount, double chargeM3) {
        ConnectParam connectParam = new ConnectParam();
        connectParam.setMac(mac);
        connectParam.setChargeAmount(chargeAmount);
        connectParam.setRechargeM3(chargeM3);
        WaterMeterConnector.getInstance().setConnectParam(connectParam);

        commandUsage = "RECHARGE";
        this.command = "GET_RANDOM_KEY";
        executeRequest();
    }

    public void upgradeMeter(String mac) {
        ConnectParam connectParam = new ConnectParam();
        connectParam.setMac(mac);
        WaterMeterConnector.getInstance().setConnectParam(connectParam);

        commandUsage = "UPGRADE_METER";
        this.command = "GET_RANDOM_KEY";
        executeRequest();
    }

    public void queryState(String mac) {
        ConnectParam connectParam = new ConnectParam();
        connectParam.setMac(mac);
        WaterMeterConnector.getInstance().setConnectParam(connectParam);

        commandUsage = "QUERY_STATE";
        this.command = "GET_RANDOM_KEY";
        executeRequest();
    }

    public void queryFeatureValue(String mac) {
        ConnectParam connectParam = new ConnectParam();
        connectParam.setMac(mac);
        WaterMeterConnector.getInstance().setConnectParam(connectParam);

        commandUsage = "QUERY_FEATURE_VALUE";
        this.command = "GET_RANDOM_KEY";
        executeRequest();
    }

    /**
     * Takes the bind fields as a raw map instead of typed arguments, and buildRequestParams merges
     * the whole map after the common fields.
     */
    public void batchBind(Map params) {
        ConnectParam connectParam = new ConnectParam();
        connectParam.setParams(params);

        // When present, the mac entry must be a CharSequence for this cast. If the map is null,
        // buildRequestParams falls back to the typed name and payMode fields, which are not set
        // here.
        if (params != null && !TextUtils.isEmpty((CharSequence) params.get("mac"))) {
            String macFromParams = (String) params.get("mac");
            connectParam.setMac(macFromParams);
        }
        WaterMeterConnector.getInstance().setConnectParam(connectParam);

        commandUsage = "BATCH_BIND";
        this.command = "GET_RANDOM_KEY";
        executeRequest();
    }


    private void executeRequest() {
        // The HTTP call runs on the shared pool; only the reply handling is posted back to the
        // main thread.
        ThreadPool.getThreadPool().execute(() -> {
            Map requestParams = buildRequestParams();
            String result = postRequest(requestParams);
            mainHandler.post(() -> {
                // An empty or null body is treated as a network failure before any parsing.
                if (TextUtils.isEmpty(result)) {
                    notifyFail(WaterMeterError.NET_ERROR);
                    return;
                }

                ElectricMeterRequestResult requestResult = GsonUtil.toObject(result, ElectricMeterRequestResult.class);

                // The checks run in this order: an unparsable reply fails, finish wins over
                // success, success continues the exchange, and anything else fails with the
                // server's meter code, English message and detail attached.
                WaterMeterError waterMeterError = WaterMeterError.REQUEST_ERROR;

                if (requestResult == null) {
                    notifyFail(waterMeterError);
                    return;
                }

                // isFinish is tested before isSuccess, so a reply that reports both ends the
                // operation without sending another command.
                if (requestResult.isFinish()) {
                    notifySuccess();
                    return;
                }

                if (requestResult.isSuccess()) {
                    handleResult(requestResult);
                    return;
                }

                //fail
                waterMeterError.setSubCode(requestResult.getMeterCode());
                waterMeterError.setErrorMsg(requestResult.getMeterMsgEn());
                waterMeterError.setDescription(requestResult.getMeterDetailInfo());
                notifyFail(waterMeterError);
            });
        });

    }

    /**
     * A synchronous POST to the configured url, so callers must run it off the main thread, as
     * executeRequest does.
     */
    public String postRequest(Map params) {
        return OkHttpRequest.sendPost(executeUrl, params);
    }


    private Map buildRequestParams() {
        Map<String, Object> params = new HashMap<>();

        // These common fields go into every request. The mac is read from the connector's current
        // ConnectParam each time, not from this object.
        params.put("date", String.valueOf(System.currentTimeMillis()));
        params.put("clientId", clientId);
        params.put("accessToken", accessToken);
        params.put("mac", WaterMeterConnector.getInstance().getConnectParam().getMac());
        params.put("command", command);
        params.put("commandUsage", commandUsage);

        // Once captured, the saved meter answers go with every later step, so the server receives
        // the random-key answer as well as the latest execute answer.
        if (!TextUtils.isEmpty(randomResponse)) {
            params.put("randomResponse", randomResponse);
        }

        if (!TextUtils.isEmpty(executeResponse)) {
            params.put("executeResponse", executeResponse);
        }


        // extra parameters depend on the current command usage
        String number;
        // Only the usages listed below add fields; the rest, such as BATCH_UN_BIND or QUERY_STATE,
        // send the common fields alone. After the first step, commandUsage holds the value the
        // server sent back.
        switch (commandUsage) {
            case "BATCH_BIND":
                if (WaterMeterConnector.getInstance().getConnectParam().getParams() != null) {
                    // putAll runs after the common fields, so any key of the same name in the
                    // caller's map, including mac or command, replaces the value set above.
                    params.putAll(WaterMeterConnector.getInstance().getConnectParam().getParams());
                } else {
                    number = WaterMeterConnector.getInstance().getConnectParam().getName();
                    if (!TextUtils.isEmpty(number)) {
                        params.put("number", number);
                    }

                    int payMode = WaterMeterConnector.getInstance().getConnectParam().getPayMode();
                    // For example, payMode 1 with price 2.5 adds price "2.5" and payMode "1",
                    // while payMode 0 adds only payMode "0".
                    if (payMode == 1) {
                        params.put("price", String.valueOf(WaterMeterConnector.getInstance().getConnectParam().getPrice()));
                    }
                    params.put("payMode", String.valueOf(payMode));
                }

                // When the GATT helper holds no FirmwareInfo, these three fields are left out.
                FirmwareInfo firmwareInfo = WaterGattCallbackHelper.getInstance().getFirmwareInfo();
                if (firmwareInfo != null) {
                    params.put("modelNum", firmwareInfo.getModelNum());
                    params.put("hardwareRevision", firmwareInfo.getHardwareRevision());
                    params.put("firmwareRevision", firmwareInfo.getFirmwareRevision());
                }
                // Added for every bind, whichever branch supplied the bind fields.
                params.put("timezoneRawOffSet", String.valueOf(DigitUtil.getTimezoneOffset()));
                break;
            case "UPDATE_PAY_MODE":
                int payMode = WaterMeterConnector.getInstance().getConnectParam().getPayMode();
                if (payMode == 1) {
                    params.put("price", String.valueOf(WaterMeterConnector.getInstance().getConnectParam().getPrice()));
                }
                params.put("payMode", String.valueOf(payMode));
                break;
            case "SET_TOTAL_M3":
                params.put("totalM3", String.valueOf(WaterMeterConnector.getInstance().getConnectParam().getTotalUsage()));
                break;
            case "SET_ON_OFF":
                params.put("onOff", String.valueOf(WaterMeterConnector.getInstance().getConnectParam().isPowerOn() ? 1 : 0));
                break;
            case "SET_REMAINDER_M3":
                params.put("remainderM3", WaterMeterConnector.getInstance().getConnectParam().getRemainderM3());
                break;
            case "RECHARGE":
                double chargeAmount = WaterMeterConnector.getInstance().getConnectParam().getChargeAmount();
                if (!DigitUtil.isZero(chargeAmount)) {
                    params.put("rechargeAmount", String.valueOf(chargeAmount));
                }
                params.put("rechargeM3", String.valueOf(WaterMeterConnector.getInstance().getConnectParam().getRechargeM3()));
                break;
        }

        return params;
    }

    /**
     * Keeps the reply for sendCommand2 and onCommandResponse. If the meter is connected, the
     * command is written at once; otherwise a connect is started only when the task manager allows
     * it, and nothing is written from here.
     */
    private void handleResult(ElectricMeterRequestResult result) {
        commandResult = result;
        String mac = WaterMeterConnector.getInstance().getConnectParam().getMac();

        if (WaterMeterConnector.getInstance().isConnected(mac)) {
            sendCommand2();
            return;
        }

        if (WaterMeterTaskManager.getInstance().canConnect()) {
            WaterMeterConnector.getInstance().connect(WaterMeterConnector.getInstance().getConnectParam().getMac());
        }
    }

    public void sendCommand2() {
        // The server sends the command as a hex string, which is turned into raw bytes before
        // being written to the meter.
        byte[] data = DigitUtil.hexString2ByteArray(commandResult.getCommandStr());
        WaterGattCallbackHelper.getInstance().sendCommand(data);
    }

    /**
     * Called with the meter's answer to the last command that was written.
     */
    public void onCommandResponse(byte[] value) {
        // the server expects the device reply terminated with CR LF
        String result = DigitUtil.byteArrayToUpperHexString(value) + "0D0A";

        // Which slot the answer fills depends on the step just sent, checked before command moves
        // on. For example, answer bytes 1A 2B to GET_RANDOM_KEY are stored as randomResponse
        // "1A2B0D0A".
        switch (command) {
            case "GET_RANDOM_KEY":
                randomResponse = result;
                break;
            default:
                executeResponse = result;
                break;
        }

        // The next step comes from the server reply whose command was just answered, and the new
        // request carries the saved answer back to the server.
        command = commandResult.getNextCommand();
        commandUsage = commandResult.getNextCommandUsage();

        executeRequest();
    }

    /**
     * With no registered callback, the failure is dropped. The saved replies are cleared either
     * way, so the next operation starts without them.
     */
    private void notifyFail(WaterMeterError waterMeterError) {
        WaterMeterCallback waterMeterCallback = WaterMeterTaskManager.getInstance().getCallback();
        if (waterMeterCallback != null) {
            waterMeterCallback.onFail(waterMeterError);
        }
        clearResponses();
    }

    /**
     * The task type picks the callback interface, so the callback registered for the task must
     * implement the interface that matches its type. A type with no case, such as 11, fires
     * nothing but still clears the saved answers.
     */
    private void notifySuccess() {
        int type = WaterMeterTaskManager.getInstance().getTaskType();

        WaterMeterCallback waterMeterCallback = WaterMeterTaskManager.getInstance().getCallback();
        switch (type) {
            case 1:
                AddCallback addCallback = (AddCallback) waterMeterCallback;
                // Only the add result carries data: the firmware info the GATT helper holds at
                // this point.
                addCallback.onAddSuccess(WaterGattCallbackHelper.getInstance().getFirmwareInfo());
                break;
            case 2:
                DeleteCallback deleteCallback = (DeleteCallback) waterMeterCallback;
                deleteCallback.onDeleteSuccess();
                break;
            case 3:
                SetWorkModeCallback setWorkModeCallback = (SetWorkModeCallback) waterMeterCallback;
                setWorkModeCallback.onSetWorkModeSuccess();
                break;
            case 4:
                SetTotalUsageCallback setTotalUsageCallback = (SetTotalUsageCallback) waterMeterCallback;
                setTotalUsageCallback.onSetSuccess();
                break;
            case 5:
                SetWaterOnOffCallback setWaterOnOffCallback = (SetWaterOnOffCallback) waterMeterCallback;
                setWaterOnOffCallback.onSetSuccess();
                break;
            case 6:
                ClearRemainingWaterCallback clearRemainingWaterCallback = (ClearRemainingWaterCallback) waterMeterCallback;
                clearRemainingWaterCallback.onClearSuccess();
                break;
            case 12:
                SetRemainingWaterCallback setRemainingWaterCallback = (SetRemainingWaterCallback) waterMeterCallback;
                setRemainingWaterCallback.onSetSuccess();
                break;
            case 7:
                ReadDataCallback readDataCallback = (ReadDataCallback) waterMeterCallback;
                readDataCallback.onReadSuccess();
                break;
            case 8:
                EnterUpgradeModeCallback enterUpgradeModeCallback = (EnterUpgradeModeCallback) waterMeterCallback;
                enterUpgradeModeCallback.onEnterUpgradeModeSuccess();
                break;
            case 9:
                GetFeatureValueCallback getFeatureValueCallback = (GetFeatureValueCallback) waterMeterCallback;
                getFeatureValueCallback.onGetFeatureValueSuccess();
                break;
            case 10:
                RechargeCallback rechargeCallback = (RechargeCallback) waterMeterCallback;
                rechargeCallback.onRechargeSuccess();
                break;
        }

        clearResponses();
    }

    /**
     * command, commandUsage and commandResult are not reset here; the next public operation sets
     * the first two itself.
     */
    private void clearResponses() {
        randomResponse = null;
        executeResponse = null;
    }
}
