/*
 * Collects a consumer's name and phone number and stores them with the session data kept in
 * settings, then asks the main activity to open the next step. When the view is created, the
 * session fields are read from settings, the buyer totals line in the activity is refreshed, and
 * the stored data is rewritten with this screen as the last activity. The continue button and the
 * keyboard send action both need GPS and network to be on. For one company code the server first
 * checks the phone and may return a consumer code; other company codes save directly.
 */
package com.evroro.ams.ux.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evroro.ams.MainActivity;
import com.evroro.ams.MyApplication;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.api.JsonRequest;
import com.evroro.ams.entities.SaveData;
import com.evroro.ams.entities.User;
import com.evroro.ams.interfaces.PopupInterface;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.dialog.ConsumerResultDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomerInfoFragment extends Fragment {

    private TextInputLayout tiConsName, tiConsPhoneNumber;
    private Button btnSave;

    /**
     * These are session values copied from the stored data in setData. consCode starts empty and
     * is replaced only when the server's phone check returns a consumer code, so otherwise an
     * empty code is saved.
     */
    private String custCode, name, sessionNbr, cpnyCode, custClassCode, proExperienceTarget, proExperienceActual, buyerTarget, buyerActual, consCode = "",
            sessionTime;

    /**
     * This is read at the end of initView. Its company code picks both the phone-check path and
     * the next screen.
     */
    private User user;

    private ProgressDialog progressDialog;

    /**
     * The argument bundle is empty because the fragment reads all its data from stored settings.
     */
    public static GetCustomerInfoFragment newInstance() {
        GetCustomerInfoFragment fragment = new GetCustomerInfoFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is needed so that onPrepareOptionsMenu is called and can hide the activity's menu
        // items.
        setHasOptionsMenu(true);

        progressDialog = Utils.generateProgressDialog(getActivity(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_get_customer_info, container, false);

        // setting default values
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).bbBottomBar.setDefaultTabPosition(1);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).checkboxCancel.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.GONE);
        ((MainActivity) getActivity()).txtTitle.setText(R.string.ConsumerInfo);

        // initView must run before eventSave, which attaches its listener to the button that
        // initView finds. setData loads the session fields and updates the activity's totals text.
        initView(itemView);
        setData();
        eventSave();

        return itemView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }

    private void initView(View view) {

        btnSave = view.findViewById(R.id.btn_getConsInfo_continue);
        tiConsName = view.findViewById(R.id.ti_getCustInfo_consName);
        tiConsPhoneNumber = view.findViewById(R.id.ti_getCustInfo_consPhone);
        tiConsPhoneNumber.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Reacts to the keyboard send action or action code 124 with the same checks as
                // the continue button. Returning true consumes the event; any other action falls
                // through to default handling.
                if (i == EditorInfo.IME_ACTION_SEND || i == 124) {
                    if (!Utils.onOffGps(getActivity())) {
                        Utils.showDialogError(getActivity(), getResources().getString(R.string.Enable_gps));
                    } else if (!Utils.checkNetwork(getActivity())) {
                        Utils.showDialogError(getActivity(), getResources().getString(R.string.error_network));
                    } else {

                        hideSoftKeyboard();

                        if (user.getCpnyCode().equalsIgnoreCase("ROMANO")) {
                            checkPhoneNumber();
                        } else {
                            saveConsumerInfo();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // It is assigned after the listener is set, which works because the user is only read when
        // an action fires.
        user = SettingsMy.getActiveUser();
    }

    private void setData() {

        // Load the saved session data
        custCode = SettingsMy.getSaveData().getCuscode();
        sessionNbr = SettingsMy.getSaveData().getSessionNbr();
        cpnyCode = SettingsMy.getSaveData().getCpnyCode();
        name = SettingsMy.getSaveData().getName();
        custClassCode = SettingsMy.getSaveData().getCustClassCode();
        proExperienceTarget = SettingsMy.getSaveData().getProExperienceTarget();
        proExperienceActual = SettingsMy.getSaveData().getProExperienceActual();
        buyerActual = SettingsMy.getSaveData().getBuyerActual();
        buyerTarget = SettingsMy.getSaveData().getBuyerTarget();
        sessionTime = SettingsMy.getSaveData().getSessionTime();
        // This must follow the loads above, because it parses buyerTarget and buyerActual. Its
        // returned string is not used.
        getTotalConsumer();

        // Save the session data with this screen as the last activity
        SaveData saveData = new SaveData();
        saveData.setCuscode(custCode);
        saveData.setName(name);
        saveData.setSessionNbr(sessionNbr);
        saveData.setCpnyCode(cpnyCode);
        saveData.setCustClassCode(custClassCode);
        saveData.setProExperienceTarget(proExperienceTarget);
        saveData.setProExperienceActual(proExperienceActual);
        saveData.setBuyerTarget(buyerTarget);
        saveData.setBuyerActual(buyerActual);
        saveData.setLastActivity("GetConsumerInfoFragment");
        saveData.setSessionTime(sessionTime);

        // The consumer name, phone and code are not set on this new object before it replaces the
        // stored data; saveConsumerInfo adds them later.
        SettingsMy.setSaveData(saveData);
    }

    private void eventSave() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // GPS is checked before the network, so when both are off only the GPS error is
                // shown.
                if(!Utils.onOffGps(getActivity())){
                    Utils.showDialogError(getActivity(), getResources().getString(R.string.Enable_gps));
                } else {
                    if(!Utils.checkNetwork(getActivity())){
                        Utils.showDialogError(getActivity(), getResources().getString(R.string.error_network));
                    } else {

                        hideSoftKeyboard();

                        // Only this company code goes through the server phone check; every other
                        // code saves at once.
                        if (user.getCpnyCode().equalsIgnoreCase("ROMANO")){
                            checkPhoneNumber();
                        } else {
                            saveConsumerInfo();
                        }
                    }
                }
            }
        });
    }

    /**
     * Validates the phone number and checks it against the server before saving.
     */
    private void checkPhoneNumber (){
        String phoneNumber = tiConsPhoneNumber.getEditText().getText().toString();

        // Only the length of the trimmed text is checked, and it must be exactly 10. The text is
        // sent as typed.
        if (phoneNumber.trim().length() != 10){
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.Incorrect_phone_number), MsgUtils.ToastLength.LONG);
        } else {

            // The dialog is shown before the request and cancelled in both response callbacks.
            progressDialog.show();

            JSONObject object = new JSONObject();
            try {
                object.put("CreatedScreen", "Android");
                object.put("UserCode", SettingsMy.getActiveUser().getUserCode());
                object.put("PhoneNumber", phoneNumber);
            } catch (JSONException e) {
                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR,
                        null, MsgUtils.ToastLength.SHORT);
                return;
            }
            String url = String.format(EndPoints.CHECK_CONSUMERINFO);
            // Callers reach this method only when the user has this company code, so the v1
            // endpoint is the one used.
            if (user.getCpnyCode().equalsIgnoreCase("ROMANO")){
                url = String.format(EndPoints.CHECK_CONSUMERINFO_v1);
            }

            JsonRequest myRequest = new JsonRequest(Request.Method.POST,
                    url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            progressDialog.cancel();
                            // The dialog is cancelled before this check so that it closes even
                            // when the fragment has been detached. The rest needs an attached
                            // fragment for resources and the activity.
                            if (!isAdded()) return;

                            try {
                                final String result = response.getString("Success");
                                // When Success is "false", MessageCode decides the outcome:
                                // "ExistInfoTrue" shows a type 3 result dialog, the two error
                                // codes are shown as raw toasts, and any other value becomes the
                                // consumer code. Any other Success value saves with consCode
                                // unchanged.
                                if (result.equalsIgnoreCase("false")){

                                    final String Message = response.getString("MessageCode");

                                    if (Message.equalsIgnoreCase("ExistInfoTrue")) {
                                        showDialog(3,  getResources().getString(R.string.ExistInfoTrue));
                                    } else if (Message.equalsIgnoreCase("ErrorPostInfo")
                                            || Message.equalsIgnoreCase("ErrorCheckData")) {
                                        MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE,
                                                Message, MsgUtils.ToastLength.LONG);
                                    } else {
                                        // Any other message code is the consumer code
                                        consCode = Message;
                                        saveConsumerInfo();
                                    }

                                } else {
                                    saveConsumerInfo();
                                }

                            } catch (JSONException e) {
                                // A missing field here only logs the trace; the dialog is already
                                // closed and the screen stays put.
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progressDialog.cancel();
                    if (!isAdded()) return;

                    // Every Volley error is reported with the same no-network message.
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE,
                            getResources().getString(R.string.No_network_connection), MsgUtils.ToastLength.LONG);

                }
            }, getFragmentManager(), user.getAccessToken());

            myRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
            // With caching off, each phone check goes to the server.
            myRequest.setShouldCache(false);
            MyApplication.getInstance().addToRequestQueue(myRequest, "login_dialog_requests");
        }
    }

    /**
     * Saves the consumer info into the session data and moves to the next screen.
     */
    private void saveConsumerInfo() {

        // This builds a fresh object instead of editing the stored one. It repeats every session
        // field from setData and adds the consumer name, phone and code.
        SaveData saveData = new SaveData();
        saveData.setCuscode(custCode);
        saveData.setName(name);
        saveData.setSessionNbr(sessionNbr);
        saveData.setCpnyCode(cpnyCode);
        saveData.setCustClassCode(custClassCode);
        saveData.setProExperienceTarget(proExperienceTarget);
        saveData.setProExperienceActual(proExperienceActual);
        saveData.setBuyerTarget(buyerTarget);
        saveData.setBuyerActual(buyerActual);
        saveData.setLastActivity("GetConsumerInfoFragment");
        saveData.setConsName(tiConsName.getEditText().getText().toString());
        saveData.setConsPhone(tiConsPhoneNumber.getEditText().getText().toString());
        saveData.setConsCode(consCode);
        saveData.setSessionTime(sessionTime);

        // save the session data together with the consumer info
        SettingsMy.setSaveData(saveData);

        // This must match the branch in eventSave. The company with the server phone check goes on
        // to SMS confirmation, and the others go to the consumer image step.
        if (user.getCpnyCode().equalsIgnoreCase("ROMANO")){
            ((MainActivity) getActivity()).onConfirmSMSSelected();
        } else {
            ((MainActivity) getActivity()).onImageConsumerSelected();
        }

    }

    private void hideSoftKeyboard() {
        // The guard skips hiding when the fragment has no activity or view, since there is then no
        // window token to use.
        if (getActivity() != null && getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    private void showDialog(int type, String message) {
        // All four callbacks are empty, so the dialog only informs and the user stays on this
        // screen.
        ConsumerResultDialog.newInstance(message, type, new PopupInterface() {
            @Override
            public void noOption() {

            }

            @Override
            public void warnDialog() {

            }

            @Override
            public void yesOption() {

            }

            @Override
            public void successDialog() {

            }

        }).show(getFragmentManager(), ConsumerResultDialog.class.getSimpleName());
    }

    /**
     * Parses the buyer target and actual as floats and writes "actual/target (percent%)" after the
     * TotalConsumer label into the activity's totals view. For example, actual "3" and target "8"
     * give 37.5; Math.round gives 38, stored as 38.0, so the text ends "3.0/8.0 (38.0%)". A target
     * of "0" gives Infinity or NaN, and a null or non-numeric string throws.
     */
    private String getTotalConsumer(){

        float buyeTargetN =  Float.parseFloat( buyerTarget);
        float buyeActualN =  Float.parseFloat(buyerActual);
        float percent =  (buyeActualN / buyeTargetN) * 100;
        float percentRound =  Math.round(percent);

        String totalConsumer = getResources().getString(R.string.TotalConsumer)
                + String.valueOf(buyeActualN) + "/"+ String.valueOf(buyeTargetN)
                + " ("+percentRound+"%)";
        ((MainActivity) getActivity()).tvTotalCustomer.setText(totalConsumer);
        return String.valueOf(buyeActualN);
    }
}
