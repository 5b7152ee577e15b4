/*
 * Fetches the outstanding property-tax rows for one assessee from a REST endpoint, groups them by
 * financial year into an expandable list, shows the net amount and opens a payment dialog with the
 * current rows. PropertyTaxDetails runs once on creation and again on each select-all click,
 * sending the current date and a selection array. It can also be called with a given array, and
 * the adapter is handed this fragment. Before any request or payment dialog, GetNetworkState
 * checks connectivity and shows the progress view. On error, DialogReturn offers a Retry that
 * replays the operation named in Method, using the jsonArray and allSelected stored by the last
 * PropertyTaxDetails call.
 */
package com.talbedex.holdingtaxapps.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Activity.LoginActivity;
import com.talbedex.holdingtaxapps.Adapter.TaxExpandableListViewAdapter;
import com.talbedex.holdingtaxapps.Data.TaxOutStandingsModel;
import com.talbedex.holdingtaxapps.Dialog.PaymentDialog;
import com.talbedex.holdingtaxapps.Dialog.PopupDialog;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.ErrorResponseCode;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.retrofit.Task;
import com.talbedex.holdingtaxapps.utility.AppStatus;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentTaxDashboard extends Fragment {
    public static final String TAG = "TaxDashboard";
    Context mContext;
    /**
     * Set once in onCreateView to today's date as yyyy-MM-dd and sent with every Task.
     */
    public String DateToStr = "";
    private TextView tv_Name, tv_Address, tv_total_amt;
    private ExpandableListView elv_list;
    TaxExpandableListViewAdapter expandableListAdapter;
    private Button bt_pay;
    private CheckBox cb_dash_sel_all;
    /**
     * val holds the displayed net amount for PaymentDialog; Method names the operation that a
     * Retry button replays.
     */
    private String MunicipalityID, AssesseeID, WardID, LocationID, AssesseeName, AssesseeAddress, ProfileId, AuthToken, val = "", Method = "";
    private String Title, Message;
    private int img;
    public FragmentTransaction fragmentTransaction;
    /**
     * Flat rows from the last successful response; listDataHeader holds the first row of each
     * financial-year run, and listDataChild maps each FinYear to all of its rows.
     */
    private ArrayList<TaxOutStandingsModel> taxOutStandingsModelArrayList = new ArrayList<>();
    private List<TaxOutStandingsModel> listDataHeader = new ArrayList<>();
    private HashMap<String, List<TaxOutStandingsModel>> listDataChild = new HashMap<>();
    /**
     * The select-all flag and selection array of the last request, kept so a Retry resends the
     * same inputs.
     */
    private boolean allSelected = true;
    private JSONArray jsonArray;
    private View mProgressView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tax_dashboard, container, false);
        mContext = getActivity();
        tv_Name = view.findViewById(R.id.Name);
        tv_Address = view.findViewById(R.id.Address);
        tv_total_amt = view.findViewById(R.id.tv_total_amt);
        elv_list = view.findViewById(R.id.elv_list);
        cb_dash_sel_all = view.findViewById(R.id.cb_dash_sel_all);
        bt_pay = view.findViewById(R.id.bt_pay);
        mProgressView = view.findViewById(R.id.progressbar);
        // Paper returns the string "NULL" when no user id or token is stored, and that string is
        // what gets sent.
        ProfileId = Paper.book().read("USER_ID", "NULL");
        AuthToken = Paper.book().read("USER_TOKEN", "NULL");
        // The arguments Bundle must be set; every key is read without a null check on the Bundle
        // itself.
        MunicipalityID = getArguments().getString("MunicipalityID");
        AssesseeID = getArguments().getString("AssesseeID");
        WardID = getArguments().getString("WardID");
        LocationID = getArguments().getString("LocationID");
        AssesseeName = getArguments().getString("AssesseeName");
        AssesseeAddress = getArguments().getString("AssesseeAddress");
        tv_Name.setText(AssesseeName);
        tv_Address.setText(AssesseeAddress);
        // Starts checked to match the first request, which is made with allSelected true.
        cb_dash_sel_all.setChecked(true);
        cb_dash_sel_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click, checking or unchecking, refetches with an empty selection and
                // allSelected true, and PropertyTaxDetails then sets the box back to checked.
                PropertyTaxDetails(null, true);
            }
        });


        // Listview Group click listener
        elv_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false leaves expand and collapse to ExpandableListView's default
                // handling.
                return false;
            }
        });

        // Listview Group expanded listener
        elv_list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
        // Listview Group collasped listener
        elv_list.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
        // Listview on child click listener
        elv_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false leaves the child click unconsumed, so the list's default
                // handling applies.
                return false;
            }
        });

        Date date = new Date();
        // Locale.US keeps the digits ASCII whatever the device locale, so the server always gets a
        // four-digit year and two-digit month and day.
        DateToStr = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentDialogCall();
            }
        });
        PropertyTaxDetails(null, true);
        return view;
    }

    /**
     * Opens PaymentDialog only when online; offline, GetNetworkState shows a dialog whose Retry
     * calls this method again. It passes the current rows and val, so it reflects the last
     * successful fetch.
     */
    private void PaymentDialogCall() {
        Method = "PaymentDialogCall";
        if (GetNetworkState(Method) == 1) {
            fragmentTransaction = getFragmentManager().beginTransaction();
            new PaymentDialog(getActivity(), getFragmentManager(), MunicipalityID,
                    AssesseeID, WardID, LocationID, taxOutStandingsModelArrayList, val, fragmentTransaction, AssesseeAddress).show();
        }
    }

    /**
     * A null array is replaced by an empty JSONArray, so the Task always carries an array and the
     * stored value is never null for a Retry.
     */
    public void PropertyTaxDetails(final JSONArray jsonArrays, boolean allSelected) {
        Method = "PropertyTaxDetails";
        this.allSelected = allSelected;
        if (jsonArrays == null) {
            jsonArray = new JSONArray();
        } else {
            jsonArray = jsonArrays;
        }
        if (GetNetworkState(Method) == 1) {
            // Clearing all three collections and disabling Pay before the call keeps stale rows
            // from being paid while the request is in flight.
            listDataHeader.clear();
            listDataChild.clear();
            taxOutStandingsModelArrayList.clear();
            bt_pay.setEnabled(false);
            cb_dash_sel_all.setChecked(allSelected);
            // The Task bundles profile, municipality, ward, location, assessee, today's date and
            // the selection array sent to the server.
            Task task = new Task(ProfileId, MunicipalityID, WardID, LocationID, AssesseeID, DateToStr, jsonArray);
            Call<ResponseBody> call = RestManager
                    .getInstance()
                    .getService()
                    .propertytaxpaymentApi(AuthToken, task);
            // Asynchronous; Retrofit on Android delivers these callbacks on the main thread, so
            // they can touch views directly.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The progress view is hidden for every status code before branching.
                    mProgressView.setVisibility(View.GONE);
                    int StatusCode = response.code();
                    if (StatusCode == 200) {
                        try {
                            // Pay is enabled before parsing, so it stays enabled even if the parse
                            // below throws.
                            bt_pay.setEnabled(true);
                            String outPut = response.body().string();
                            JSONObject jsonObject = new JSONObject(outPut);
                            // optJSONObject returns null when the key is absent, and the next call
                            // then throws; the catch below handles it and the list stays empty.
                            JSONObject jsonObjectMaster = jsonObject.optJSONObject("propertyTaxPaymentMaster");
                            JSONArray jsonArray1 = jsonObjectMaster.optJSONArray("PropertyTaxPaymentDetails");
                            // The flat list is rebuilt from this response alone.
                            taxOutStandingsModelArrayList.clear();
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject object = jsonArray1.optJSONObject(i);
                                TaxOutStandingsModel taxOutStandingsModel = new TaxOutStandingsModel();
                                taxOutStandingsModel.setAssesseeID(object.optString("AssesseeID"));
                                taxOutStandingsModel.setBillDueDate(object.optString("BillDueDate"));
                                taxOutStandingsModel.setDemandType(object.optString("DemandType"));
                                taxOutStandingsModel.setDemandTypeID(object.optString("DemandTypeID"));
                                taxOutStandingsModel.setFinYear(object.optString("FinYear"));
                                taxOutStandingsModel.setLocationId(object.optString("LocationID"));
                                taxOutStandingsModel.setMunicipalityID(object.optString("MunicipalityID"));
                                taxOutStandingsModel.setWardID(object.optString("WardID"));
                                taxOutStandingsModel.setOSPropertyTaxAmt(object.optString("OSPropertyTaxAmt"));
                                taxOutStandingsModel.setOSSurchargeAmt(object.optString("OSSurchargeAmt"));
                                taxOutStandingsModel.setPaidAmount(object.optString("PaidAmount"));
                                taxOutStandingsModel.setPaidPropertyTaxAmt(object.optString("PaidPropertyTaxAmt"));
                                taxOutStandingsModel.setPaidSurchargeAmt(object.optString("PaidSurchargeAmt"));
                                // The server's TaxValue field is stored both here and in
                                // setTaxValue further down.
                                taxOutStandingsModel.setPropertyTaxValue(object.optString("TaxValue"));
                                taxOutStandingsModel.setSurchargeValue(object.optString("SurchargeValue"));
                                taxOutStandingsModel.setLineTotal(object.optString("LineTotal"));
                                taxOutStandingsModel.setLineTotalRoundOff(object.optString("LineTotalRoundOff"));

                                taxOutStandingsModel.setPaidCalculatedAmt(object.optString("PaidCalculatedAmt"));
                                taxOutStandingsModel.setPaidPropTaxInterest(object.optString("PaidPropTaxInterest"));
                                taxOutStandingsModel.setPaidSurchrgInterest(object.optString("PaidSurchrgInterest"));
                                taxOutStandingsModel.setPaidTaxAmt(object.optString("PaidTaxAmt"));
                                taxOutStandingsModel.setPayArrrearBill(object.optString("PayArrrearBill"));
                                taxOutStandingsModel.setPayHeadTypeID(object.optString("PayHeadTypeID"));
                                taxOutStandingsModel.setPaymentDetailID(object.optString("PaymentDetailID"));
                                taxOutStandingsModel.setPaymentID(object.optString("PaymentID"));
                                taxOutStandingsModel.setTaxValue(object.optString("TaxValue"));

                                taxOutStandingsModel.setUpdatedBy(object.optString("UpdatedBy"));
                                taxOutStandingsModel.setUpdatedOn(object.optString("UpdatedOn"));
                                taxOutStandingsModel.setPayHead(object.optString("payHead"));
                                taxOutStandingsModel.setInsertedBy(object.optString("InsertedBy"));
                                taxOutStandingsModel.setInsertedOn(object.optString("InsertedOn"));
                                taxOutStandingsModel.setCalculatedValue(object.optString("CalculatedValue"));
                                // IsChecked, Rank and QtrNo sit in the nested
                                // taxPaymentCheckParameter object; optBoolean yields false when
                                // IsChecked is absent, and a missing nested object throws and
                                // aborts the whole parse.
                                JSONObject jsonObject1 = object.optJSONObject("taxPaymentCheckParameter");
                                taxOutStandingsModel.setChecked(jsonObject1.optBoolean("IsChecked"));
                                taxOutStandingsModel.setRank(jsonObject1.optString("Rank"));
                                taxOutStandingsModel.setQtrNo(jsonObject1.optString("QtrNo"));
                                taxOutStandingsModelArrayList.add(taxOutStandingsModel);
                            }
                            // NetAmount is shown exactly as the server sends it, or as an empty
                            // string when absent.
                            tv_total_amt.setText(jsonObjectMaster.optString("NetAmount"));
                            // The displayed total is copied into val so PaymentDialog receives the
                            // same amount.
                            val = tv_total_amt.getText().toString();
                            // The first row of each financial year starts a new group header
                            for (int i = 0; i < taxOutStandingsModelArrayList.size(); i++) {
                                // Only adjacent rows are compared: FinYears X, X, Y produce
                                // headers at rows 0 and 2, while X, Y, X produce three headers,
                                // two of them for X.
                                if (i == 0 || !taxOutStandingsModelArrayList.get(i).getFinYear().equals(taxOutStandingsModelArrayList.get(i - 1).getFinYear())) {
                                    listDataHeader.add(taxOutStandingsModelArrayList.get(i));
                                }
                            }
                            // Group the rows under their header by financial year
                            for (int i = 0; i < listDataHeader.size(); i++) {
                                List<TaxOutStandingsModel> taxChilds = new ArrayList<>();
                                for (int j = 0; j < taxOutStandingsModelArrayList.size(); j++) {
                                    // Every row with the header's FinYear is collected, including
                                    // the header row itself and non-adjacent rows of the same
                                    // year.
                                    if (listDataHeader.get(i).getFinYear().equals(taxOutStandingsModelArrayList.get(j).getFinYear())) {
                                        taxChilds.add(taxOutStandingsModelArrayList.get(j));
                                    }
                                }
                                // Keyed by FinYear, so a year that appears as two headers writes
                                // the same child list twice.
                                listDataChild.put(listDataHeader.get(i).getFinYear(), taxChilds);
                            }
                            // A fresh adapter is built on each successful response and given this
                            // fragment as a reference.
                            expandableListAdapter = new TaxExpandableListViewAdapter(getActivity(), listDataChild, listDataHeader, taxOutStandingsModelArrayList, FragmentTaxDashboard.this);
                            elv_list.setAdapter(expandableListAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (StatusCode == 500) {
                        try {
                            // A 500 error body is expected as JSON with Message and, when more
                            // than one key is present, ErrorCode.
                            String outPut = response.errorBody().string();
                            JSONObject jsonObject = new JSONObject(outPut);
                            int len = jsonObject.length();
                            String Message = jsonObject.getString("Message");
                            // For example, {"Message":"m"} has length 1 and only shows the popup,
                            // while adding ErrorCode makes length 2 and the code is checked.
                            if (len > 1) {
                                String ErrorCode = jsonObject.getString("ErrorCode");
                                // String.matches treats the constant as a regular expression that
                                // must match the whole code; on a match the login screen opens
                                // without closing this screen.
                                if (ErrorCode.matches(ErrorResponseCode.AuthenticationRequired)) {
                                    Intent intent = new Intent(mContext, LoginActivity.class);
                                    mContext.startActivity(intent);
                                } else {
                                    PopupDialog.Dialog2(mContext, Message);
                                }
                            } else {
                                PopupDialog.Dialog2(mContext, Message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (StatusCode == 404) {
                        // A 404 is shown as server maintenance with a Retry button.
                        Title = mContext.getString(R.string.server_maintenance_header);
                        Message = mContext.getString(R.string.server_maintenance_body);
                        img = R.drawable.ic_maintenance_yel;
                        // Method is read when the callback runs, so it names whichever operation
                        // last set it.
                        DialogReturn(mContext, Title, Message, img, Method);
                    } else {
                        // Every other status code gets the generic error dialog, also with a Retry
                        // button.
                        Title = mContext.getString(R.string.error_header);
                        Message = mContext.getString(R.string.server_error_body);
                        img = R.drawable.ic_error_red;
                        DialogReturn(mContext, Title, Message, img, Method);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure, with no HTTP response, hides the progress view and
                    // offers a Retry.
                    mProgressView.setVisibility(View.GONE);
                    Title = mContext.getResources().getString(R.string.server_error_header);
                    Message = mContext.getResources().getString(R.string.server_error_body);
                    img = R.drawable.ic_error_yel;
                    DialogReturn(mContext, Title, Message, img, Method);
                }
            });
        }
    }

    /**
     * Returns 1 and shows the progress view when online; otherwise returns 0 and shows a
     * no-internet dialog whose Retry replays the operation named M.
     */
    private int GetNetworkState(String M) {
        int flag = 0;
        if (AppStatus.getNetworkState(mContext).isOnline()) {
            flag = 1;
            mProgressView.setVisibility(View.VISIBLE);
        } else {
            mProgressView.setVisibility(View.GONE);
            Title = getResources().getString(R.string.no_internet_header);
            Message = getResources().getString(R.string.no_internet_dialog);
            img = R.drawable.ic_no_internet_red;
            DialogReturn(mContext, Title, Message, img, M);
        }
        return flag;
    }

    /**
     * Builds a non-cancelable dialog: Retry dismisses it and replays the operation named by Name,
     * and Dismiss only closes it. Any exception while building or showing the dialog is only
     * logged.
     */
    public void DialogReturn(Context context, String Title, String Message, int Image, final String Name) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(Title).setMessage(Message).setIcon(Image).setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // matches needs a whole-string regex match; these names contain no
                            // regex metacharacters, so it acts as an equality test.
                            if (Name.matches("PaymentDialogCall")) {
                                PaymentDialogCall();
                            }
                            if (Name.matches("PropertyTaxDetails")) {
                                // Replays the request with the stored selection array and
                                // select-all flag, not fresh defaults.
                                PropertyTaxDetails(jsonArray, allSelected);
                            }
                        }
                    }).setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception ex) {
            Log.d("TAG", "Show Dialog: " + ex.getMessage());
        }
    }
}
