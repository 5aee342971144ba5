/*
 * Runs an SMS-code confirmation step. On view creation it copies the saved session record from
 * SettingsMy into fields, saves it again with lastActivity set, and asks the server to send a code
 * to the consumer phone. The continue button or the keyboard send/next action posts the typed code
 * with the consumer, customer and session identifiers. A rejected code opens a
 * ConsumerResultDialog. An accepted code fetches the customer's actual totals, overwrites the
 * saved record with them and hands off to the activity's consumer image step. All three requests
 * share one progress dialog, the active user's access token and one queue tag.
 */
package com.evroro.ams.ux.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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

public class ConfirmSMSFragment extends Fragment {

    /**
     * Shared by all three requests; every response and error listener cancels it before doing
     * anything else.
     */
    private ProgressDialog progressDialog;
    private LinearLayout linInfo;
    private Button btnContinute;
    private TextInputLayout tiConfirmCode;
    private TextView tvTryAgain;
    private User user;
    /**
     * Filled by setData from the saved record, then reused both in request bodies and when
     * getCustomerActual rebuilds the saved record.
     */
    private String custCode, sessionNbr, cpnyCode, name, custClassCode;
    private String consName, consPhone, consCode;
    private String proExperienceTarget, proExperienceActual, buyerActual, buyerTarget;
    private String sessionTime;

    /**
     * The argument Bundle stays empty; every input this fragment uses comes from SettingsMy.
     */
    public static ConfirmSMSFragment newInstance() {
        ConfirmSMSFragment fragment = new ConfirmSMSFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        progressDialog = Utils.generateProgressDialog(getActivity(), false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        // The casts below assume the host is MainActivity; any other host would throw
        // ClassCastException.
        final View view = inflater.inflate(R.layout.fragment_confirm_sms, container, false);

        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText(R.string.ConfirmCode);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).checkboxCancel.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.GONE);

        // initView must come first because setData immediately sends a request that reads user for
        // its access token.
        initView(view);

        // Runs each time the view is created, so each recreation of the view sends another code
        // request.
        setData();

        eventSave();

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem menuItem = menu.findItem(R.id.action_add_customer);
        menuItem.setVisible(false);

        menuItem = menu.findItem(R.id.action_refresh);
        menuItem.setVisible(false);

        menuItem = menu.findItem(R.id.action_setting);
        menuItem.setVisible(true);
        menuItem.setTitle(getResources().getString(R.string.Cancel));

        menuItem = menu.findItem(R.id.action_edit);
        menuItem.setVisible(false);

        menuItem = menu.findItem(R.id.action_delete);
        menuItem.setVisible(false);

        menuItem = menu.findItem(R.id.action_synced);
        menuItem.setVisible(false);
    }

    private void initView(View view) {

        btnContinute = view.findViewById(R.id.confirmSMS_btn_confirmGetCustInfo_save);
        tiConfirmCode = view.findViewById(R.id.confirmSMS_edt_confirmGetCust_code);
        linInfo = view.findViewById(R.id.confirmSMS_lin_confirmGetCons_info);
        tvTryAgain = view.findViewById(R.id.confirmSMS_tv_confirmGetCust_tryAgain);

        // Read once here; every request in this fragment takes its access token from this object.
        user = SettingsMy.getActiveUser();

    }

    /**
     * Each value comes from a separate getSaveData call. A fresh SaveData then receives only the
     * listed fields plus lastActivity, so any other field of the stored record is not carried
     * over.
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

        // The first code is requested as soon as the screen opens, without the GPS or network
        // checks that guard submission.
        sendAgainValidCode();

    }

    private void eventSave() {

        // Checks run in order: GPS first, then network, and only then is the keyboard hidden and
        // the code submitted, so each failing check shows one error dialog and sends nothing.
        btnContinute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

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

        // The keyboard is hidden for any editor action, but only SEND or NEXT submit. Returning
        // true consumes those two; other actions return false so the default handling still runs.
        tiConfirmCode.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                hideSoftKeyboard();
                if (id == EditorInfo.IME_ACTION_SEND || id == EditorInfo.IME_ACTION_NEXT) {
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

        // Resends with no GPS or network check, unlike submission.
        tvTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAgainValidCode();
            }
        });

    }

    /**
     * A blank or whitespace-only code shows a toast and sends nothing. Otherwise the text is
     * posted as typed, untrimmed, so " 1234" is sent with its leading space.
     */
    private void UpdateConsumerResult() {

        final String validationCode = tiConfirmCode.getEditText().getText().toString();
        if (validationCode.trim().length() == 0) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.InvalidCodeTitle), MsgUtils.ToastLength.LONG);
            return;
        }

        progressDialog.show();

        JSONObject object = new JSONObject();
        try {
            object.put("CreatedScreen", "Android");
            object.put("UserCode", SettingsMy.getActiveUser().getUserCode());
            object.put("ConsPhone", consPhone);

            object.put("ValidationCode", validationCode);

            object.put("SessionNbr", sessionNbr);
            object.put("ConsCode", consCode);
            object.put("CustCode", custCode);

        } catch (JSONException e) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
            return;
        }

        // With no format arguments String.format returns the endpoint constant unchanged, as long
        // as it holds no format specifiers.
        String url = String.format(EndPoints.UPDATE_CONSUMERRESULT_v1);
        JsonRequest request = new JsonRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {

                        progressDialog.cancel();
                        // The dialog is cancelled even after detachment; only the UI work below is
                        // skipped when the fragment is no longer added.
                        if (!isAdded()) return;
                        try {
                            // Success is read as a string and compared case-insensitively, so any
                            // value other than "false" counts as success. A missing key throws
                            // JSONException, which is only printed.
                            if (result.getString("Success").equalsIgnoreCase("false")) {

                                String msgCode = result.getString("MessageCode");

                                // Only these two message codes open dialog type 1; any other code
                                // is shown raw in a toast.
                                if (msgCode.equalsIgnoreCase("InvalidCode") || msgCode.equalsIgnoreCase("NotExistConsResult")) {
                                    showDialog(1);
                                } else {
                                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, msgCode, MsgUtils.ToastLength.LONG);
                                }

                            } else {
                                // The info panel is hidden before showDialog(2), which skips the
                                // dialog and goes straight to fetching totals.
                                linInfo.setVisibility(View.GONE);
                                showDialog(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.cancel();
                        if (!isAdded()) return;
                        MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.No_network_connection), MsgUtils.ToastLength.LONG);
                    }
                }, getFragmentManager(), user.getAccessToken());

        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        // Volley is told not to store these POST responses, so each call reaches the server.
        request.setShouldCache(false);

        // Uses the same queue tag as the other two requests in this fragment.
        MyApplication.getInstance().addToRequestQueue(request, "login_dialog_requests");

    }


    /**
     * Unlike submission, the body carries no ValidationCode or SessionNbr. Success shows a
     * localized message; failure shows the server's MessageCode as is.
     */
    private void sendAgainValidCode() {

        progressDialog.show();

        JSONObject object = new JSONObject();
        try {
            object.put("CreatedScreen", "Android");
            object.put("UserCode", SettingsMy.getActiveUser().getUserCode());

            object.put("ConsPhone", consPhone);
            object.put("ConsCode", consCode);
            object.put("CustCode", custCode);

        } catch (JSONException e) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
            return;
        }

        String url = String.format(EndPoints.RESENDCODE_v1);
        JsonRequest request = new JsonRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {

                        progressDialog.cancel();
                        if (!isAdded()) return;
                        try {
                            String msgCode;

                            if (result.getString("Success").equalsIgnoreCase("false")) {
                                msgCode = result.getString("MessageCode");
                            } else {
                                msgCode = getResources().getString(R.string.ReSendCodeSuccess);
                            }

                            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, msgCode, MsgUtils.ToastLength.LONG);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.cancel();
                        if (!isAdded()) return;
                        MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.No_network_connection), MsgUtils.ToastLength.LONG);
                    }
                }, getFragmentManager(), user.getAccessToken());

        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);

        MyApplication.getInstance().addToRequestQueue(request, "login_dialog_requests");
    }

    /**
     * Id 2 skips the dialog and fetches totals directly. Any other id, here only 1, shows
     * ConsumerResultDialog for the phone. Of its callbacks only successDialog acts, also by
     * fetching totals.
     */
    private void showDialog(int idDialog) {

        if (idDialog == 2) {
            getCustomerActual();
        } else {
            ConsumerResultDialog.newInstance(consPhone, idDialog, new PopupInterface() {
                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {
                    getCustomerActual();
                }

                @Override
                public void warnDialog() {

                }
            }).show(getFragmentManager(), ConsumerResultDialog.class.getSimpleName());
        }

    }

    /**
     * Returns early when detached or viewless, because both the input service lookup and the
     * window token need them.
     */
    private void hideSoftKeyboard() {
        if (getActivity() == null || getView() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Sends Utils.getDayT() as SessionTime rather than the saved sessionTime field, while the
     * saved record keeps the field's value.
     */
    private void getCustomerActual() {
        progressDialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("CreatedScreen", "Android");
            object.put("UserCode", user.getUserCode());
            object.put("CpnyCode", cpnyCode);
            object.put("SessionTime", Utils.getDayT());
            object.put("CustCode", custCode);
        } catch (JSONException e) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
            return;
        }


        String url = String.format(EndPoints.GETTOTALACTUAL);
        JsonRequest request = new JsonRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        // Unlike the other handlers there is no isAdded check here, so the results
                        // are saved to SettingsMy even after detachment; only the navigation below
                        // is guarded.
                        progressDialog.cancel();
                        try {
                            // A response without "results", such as a server error, shows its
                            // message code.
                            JSONArray jsonArray = result.optJSONArray("results");
                            if (jsonArray == null) {
                                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, result.getString("MessageCode"), MsgUtils.ToastLength.LONG);
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Each element overwrites the saved record, so only the last
                                    // element's actual values remain. Unlike in setData,
                                    // lastActivity is not set here; consCode is kept for the
                                    // consumer image step, which posts it.
                                    SaveData saveData = new SaveData();
                                    saveData.setCuscode(custCode);
                                    saveData.setName(name);
                                    saveData.setSessionNbr(sessionNbr);
                                    saveData.setCpnyCode(cpnyCode);
                                    saveData.setCustClassCode(custClassCode);

                                    saveData.setProExperienceTarget(proExperienceTarget);
                                    saveData.setBuyerTarget(buyerTarget);
                                    saveData.setSessionTime(sessionTime);
                                    saveData.setConsPhone(consPhone);
                                    saveData.setConsName(consName);
                                    saveData.setConsCode(consCode);

                                    // A missing key throws JSONException. That skips the remaining
                                    // elements and the navigation, leaving whatever was saved so
                                    // far.
                                    saveData.setBuyerActual(jsonObject.getString("BuyerActual"));
                                    saveData.setProExperienceActual(jsonObject.getString("ProExperienceActual"));
                                    SettingsMy.setSaveData(saveData);
                                }
                                // An empty results array saves nothing and still navigates,
                                // leaving the record written by setData.
                                if (!isAdded()) return;
                                ((MainActivity) getActivity()).onImageConsumerSelected();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
