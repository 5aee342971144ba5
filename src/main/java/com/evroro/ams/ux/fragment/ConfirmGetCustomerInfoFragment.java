/*
 * Drives the step where the user confirms a consumer with a code: it reads the session and
 * consumer values stored in SettingsMy, records itself as the last activity, and lets the user
 * submit a validation code or ask for a new one. Submitting posts the code to
 * UPDATE_CONSUMERRESULT, and the outcome opens a ConsumerResultDialog. That dialog's successDialog
 * callback posts to GETTOTALACTUAL, stores the returned actual counts in SaveData and asks
 * MainActivity to move on through onGetConsumerInfoSelected. The three POST requests share one
 * progress dialog, the active user's access token and one queue tag, and every listener cancels
 * the progress dialog before anything else.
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
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmGetCustomerInfoFragment extends Fragment {
    /**
     * Created once in onCreate and shown by each request method; every response and error listener
     * cancels it.
     */
    private ProgressDialog progressDialog;
    private TextInputLayout tiConfirmCode;
    /**
     * Submits the entered code; its click handler is set in eventSave.
     */
    private Button btnContinute;
    private TextView tvTryAgain;
    /**
     * Active user captured in initView; its access token goes with all three requests, and
     * getCustomerActual sends its user code.
     */
    private User user;
    /**
     * Session and consumer identifiers loaded by setData from the stored SaveData; the request
     * bodies read them.
     */
    private String custCode, sessionNbr, cpnyCode, consCode;
    /**
     * Remaining stored values, kept so that setData and getCustomerActual can write them back into
     * a new SaveData.
     */
    private String name, custClassCode, consName, consPhone, proExperienceActual,
            proExperienceTarget, buyerActual, buyerTarget, sessionTime;
    /**
     * Hidden once the server accepts the code.
     */
    private LinearLayout linInfo;

    /**
     * The arguments bundle is empty; all state comes from SettingsMy when the view is created.
     */
    public static ConfirmGetCustomerInfoFragment newInstance() {
        Bundle args = new Bundle();
        ConfirmGetCustomerInfoFragment fragment = new ConfirmGetCustomerInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu runs and can adjust the activity's menu items for
        // this screen.
        setHasOptionsMenu(true);
        progressDialog = Utils.generateProgressDialog(getActivity(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host is cast to MainActivity to set its chrome. The title shows ConfirmCode, the
        // toolbar and step view are shown, and the home icon, bottom bar, cancel checkbox and back
        // navigation are hidden.
        View view = inflater.inflate(R.layout.fragment_confirm_get_customer_info, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText(R.string.ConfirmCode);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).checkboxCancel.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.GONE);
        // Order matters: initView binds the views and the user that eventSave and the request
        // methods use, and setData fills the fields that the request bodies read.
        initView(view);
        setData();
        eventSave();
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(true);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
        // action_setting stays visible but is retitled Cancel, so it acts as this screen's cancel
        // entry; the other listed items are hidden.
        menu.findItem(R.id.action_setting).setTitle(getResources().getString(R.string.Cancel));
    }

    private void initView(View view) {
        btnContinute = view.findViewById(R.id.btn_confirmGetCustInfo_save);
        tiConfirmCode = view.findViewById(R.id.ti_confirmGetCust_code);
        linInfo = view.findViewById(R.id.lin_confirmGetCons_info);
        tvTryAgain = view.findViewById(R.id.tv_confirmGetCust_tryAgain);

        // Read once here; later requests reuse this instance's access token.
        user = SettingsMy.getActiveUser();
    }

    /**
     * Copies the stored SaveData into fields, then stores a fresh SaveData with the same values.
     * It also sets LastActivity to this fragment's name, so the saved state records where the flow
     * stopped.
     */
    private void setData() {
        custCode = SettingsMy.getSaveData().getCuscode();
        sessionNbr = SettingsMy.getSaveData().getSessionNbr();
        cpnyCode = SettingsMy.getSaveData().getCpnyCode();
        name = SettingsMy.getSaveData().getName();
        custClassCode = SettingsMy.getSaveData().getCustClassCode();
        consName = SettingsMy.getSaveData().getConsName();
        consPhone = SettingsMy.getSaveData().getConsPhone();
        consCode = SettingsMy.getSaveData().getConsCode();
        proExperienceTarget = SettingsMy.getSaveData().getProExperienceTarget();
        proExperienceActual = SettingsMy.getSaveData().getProExperienceActual();
        buyerActual = SettingsMy.getSaveData().getBuyerActual();
        buyerTarget = SettingsMy.getSaveData().getBuyerTarget();
        sessionTime = SettingsMy.getSaveData().getSessionTime();

        SaveData saveData = new SaveData();
        saveData.setLastActivity("ConfirmGetCustomerInfoFragment");
        saveData.setCuscode(custCode);
        saveData.setName(name);
        saveData.setSessionNbr(sessionNbr);
        saveData.setCpnyCode(cpnyCode);
        saveData.setCustClassCode(custClassCode);
        saveData.setConsPhone(consPhone);
        saveData.setConsName(consName);
        saveData.setProExperienceTarget(proExperienceTarget);
        saveData.setProExperienceActual(proExperienceActual);
        saveData.setBuyerActual(buyerActual);
        saveData.setBuyerTarget(buyerTarget);
        saveData.setConsCode(consCode);
        saveData.setSessionTime(sessionTime);
        SettingsMy.setSaveData(saveData);
    }

    private void eventSave() {
        btnContinute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order, GPS first and then network; only when both pass is the
                // keyboard hidden and the code submitted.
                if (!Utils.onOffGps(getActivity())) {
                    Utils.showDialogError(getActivity(), getResources().getString(R.string.Enable_gps));
                } else {
                    if (!Utils.checkNetwork(getActivity())) {
                        Utils.showDialogError(getActivity(), getResources().getString(R.string.error_network));
                    } else {
                        hideSoftKeyboard();
                        UpdateConsumerResult();
                    }
                }
            }
        });

        tiConfirmCode.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden for every editor action, including the ones not handled
                // below.
                hideSoftKeyboard();
                // Only SEND and NEXT are consumed by returning true; any other action returns
                // false, so the default editor handling still applies. The same GPS and network
                // checks as the button guard the submit.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!Utils.onOffGps(getActivity())) {
                        Utils.showDialogError(getActivity(), getResources().getString(R.string.Enable_gps));
                    } else {
                        if (!Utils.checkNetwork(getActivity())) {
                            Utils.showDialogError(getActivity(), getResources().getString(R.string.error_network));
                        } else {
                            UpdateConsumerResult();
                        }
                    }
                    return true;
                }
                return false;
            }

        });

        tvTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend is not guarded by the GPS or network checks; a failed request shows up
                // through its error listener instead.
                sendAgainValidCode();
            }
        });
    }

    /**
     * Checks that the code is not blank, posts it with the consumer phone, session number and
     * consumer code, and maps the reply to a dialog or a toast.
     */
    private void UpdateConsumerResult() {
        String validCode;
        validCode = tiConfirmCode.getEditText().getText().toString();

        // Input of only whitespace, such as three spaces, trims to length 0. In that case a toast
        // is shown and neither the progress dialog nor a request starts.
        if (validCode.trim().length() == 0) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.InvalidCodeTitle), MsgUtils.ToastLength.LONG);
            return;
        }

        progressDialog.show();
        JSONObject json_body = new JSONObject();
        try {
            json_body.put("CreatedScreen", "Android");
            // The user code is read from SettingsMy again here rather than from the user field.
            json_body.put("UserCode", SettingsMy.getActiveUser().getUserCode());
            json_body.put("ConsPhone", consPhone);
            json_body.put("ValidationCode", validCode);
            json_body.put("SessionNbr", sessionNbr);
            json_body.put("ConsCode", consCode);
        } catch (JSONException e) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
            return;
        }

        // String.format with no arguments only runs the endpoint constant through the formatter.
        String url = String.format(EndPoints.UPDATE_CONSUMERRESULT);

        JsonRequest request = new JsonRequest(Request.Method.POST, url, json_body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is cancelled before the isAdded check, so it closes even if
                        // the fragment was detached while waiting.
                        progressDialog.cancel();
                        if (!isAdded()) return;
                        try {
                            // Anything other than a case-insensitive "false" counts as success, so
                            // "False" gives false while "true" or "1" gives true. A missing
                            // Success key throws JSONException, which is only printed.
                            Boolean success = response.getString("Success").equalsIgnoreCase("false") ? false : true;
                            if (!success) {
                                String messagecode = response.getString("MessageCode");
                                // InvalidCode and NotExistConsResult both open the type 1 dialog;
                                // any other message code is shown raw in a toast.
                                if (messagecode.equalsIgnoreCase("InvalidCode")) {
                                    showDialog(1);
                                } else if (messagecode.equalsIgnoreCase("NotExistConsResult")) {
                                    showDialog(1);
                                } else {
                                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, messagecode, MsgUtils.ToastLength.LONG);
                                }
                            } else {
                                // On success the info block is hidden before the type 2 dialog
                                // opens.
                                linInfo.setVisibility(View.GONE);
                                showDialog(2);
                            }
                        } catch (JSONException e) {
                            // A malformed reply leaves the progress dialog closed and gives the
                            // user no message.
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
                if (!isAdded()) return;
                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE,
                        getResources().getString(R.string.No_network_connection), MsgUtils.ToastLength.LONG);
            }
        }, getFragmentManager(), user.getAccessToken());

        // Uses the default retry policy and no caching, so each submit reaches the server. The
        // request is queued under the tag shared by all three requests.
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "login_dialog_requests");
    }

    /**
     * Asks the server to send a new validation code for the consumer phone and consumer code; the
     * body carries no session number or entered code.
     */
    private void sendAgainValidCode() {
        progressDialog.show();
        JSONObject json_body = new JSONObject();
        try {
            json_body.put("CreatedScreen", "Android");
            json_body.put("UserCode", SettingsMy.getActiveUser().getUserCode());
            json_body.put("ConsPhone", consPhone);
            json_body.put("ConsCode", consCode);
        } catch (JSONException e) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
            return;
        }

        String url = String.format(EndPoints.RESENDCODE);

        JsonRequest request = new JsonRequest(Request.Method.POST, url, json_body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.cancel();
                        if (!isAdded()) return;
                        try {
                            String mess = "";
                            // Uses the same Success rule as UpdateConsumerResult. On success the
                            // localized ReSendCodeSuccess text is shown; otherwise the server's
                            // MessageCode is shown as it is.
                            Boolean res = response.getString("Success").equalsIgnoreCase("false") ? false : true;
                            if (res)
                                mess = getResources().getString(R.string.ReSendCodeSuccess);
                            else
                                mess = response.getString("MessageCode");
                            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE,
                                    mess, MsgUtils.ToastLength.LONG);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
                if (!isAdded()) return;
                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE,
                        getResources().getString(R.string.No_network_connection), MsgUtils.ToastLength.LONG);
            }
        }, getFragmentManager(), user.getAccessToken());

        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "login_dialog_requests");
    }

    /**
     * type selects the dialog variant: 1 after a failed validation, 2 after success.
     */
    private void showDialog(int type) {
        // The callback is the same for both types: successDialog always leads to
        // getCustomerActual, while the warn and yes/no callbacks do nothing.
        ConsumerResultDialog.newInstance(consPhone, type, new PopupInterface() {
            @Override
            public void successDialog() {
                getCustomerActual();
            }

            @Override
            public void warnDialog() {

            }

            @Override
            public void yesOption() {

            }

            @Override
            public void noOption() {

            }
        }).show(getFragmentManager(), ConsumerResultDialog.class.getSimpleName());
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = null;
        // Skips the work when the fragment has no activity or view, as after detachment; the
        // window token comes from the fragment's root view.
        if (getActivity() != null && getView() != null) {
            imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Fetches actual counts for the customer and company, stores them in SaveData, then hands
     * navigation to MainActivity.
     */
    private void getCustomerActual() {
        progressDialog.show();
        JSONObject json_body = new JSONObject();
        try {
            json_body.put("CreatedScreen", "Android");
            json_body.put("UserCode", user.getUserCode());
            json_body.put("CpnyCode", cpnyCode);
            // The SessionTime sent is the value from Utils.getDayT(), not the sessionTime field
            // kept from SaveData.
            json_body.put("SessionTime", Utils.getDayT());
            json_body.put("CustCode", custCode);
        } catch (JSONException e) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
            return;
        }

        String url = String.format(EndPoints.GETTOTALACTUAL);

        JsonRequest request = new JsonRequest(Request.Method.POST, url, json_body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.cancel();
                        try {
                            // optJSONArray returns null when results is absent or is not an array;
                            // in that case the MessageCode is shown in a toast instead.
                            JSONArray ar_results = response.optJSONArray("results");
                            if (ar_results == null) {
                                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, response.getString("MessageCode"), MsgUtils.ToastLength.LONG);
                            } else {
                                // Each element replaces the stored SaveData, so with several
                                // results only the last one's BuyerActual and ProExperienceActual
                                // remain. An empty array stores nothing but still leads to
                                // navigation.
                                for (int i = 0; i < ar_results.length(); i++) {
                                    JSONObject result = ar_results.getJSONObject(i);
                                    SaveData saveData = new SaveData();
                                    saveData.setCuscode(custCode);
                                    saveData.setName(name);
                                    saveData.setSessionNbr(sessionNbr);
                                    saveData.setCpnyCode(cpnyCode);
                                    saveData.setCustClassCode(custClassCode);
                                    saveData.setProExperienceTarget(proExperienceTarget);
                                    saveData.setBuyerTarget(buyerTarget);
                                    saveData.setSessionTime(sessionTime);
                                    saveData.setBuyerActual(result.getString("BuyerActual"));
                                    saveData.setProExperienceActual(result.getString("ProExperienceActual"));
                                    SettingsMy.setSaveData(saveData);
                                }
                                // This check comes after the data is saved, so the stored values
                                // are kept even when the fragment is no longer added and
                                // navigation is skipped.
                                if (!isAdded()) return;
                                ((MainActivity) getActivity()).onGetConsumerInfoSelected();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog closes before the isAdded check, as in the other error
                // listeners.
                progressDialog.cancel();
                if (!isAdded()) return;
                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.No_network_connection), MsgUtils.ToastLength.LONG);
            }
        }, getFragmentManager(), user.getAccessToken());

        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "login_dialog_requests");
    }

}
