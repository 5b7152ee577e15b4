/*
 * Shows a payment dialog that lists the municipality's payment gateways, lets the user pick one,
 * and submits the checked tax outstandings for payment. onCreate reads the stored user id, token,
 * mobile and email and fills the amount and contact fields. It then fetches the gateway list
 * asynchronously and adds one radio button per gateway, with the button id set to the gateway's
 * list index. Checking a button copies that gateway's PG_Code into Selected_PG_Code, and tapping
 * Pay builds the quarter list from the checked rows and calls Payment. Payment checks connectivity
 * through GetNetworkState and posts the request; on success it dismisses the dialog and swaps in
 * FragmentTaxPay through the supplied transaction, while on some server errors DialogReturn offers
 * a Retry that calls Payment again.
 */
package com.talbedex.holdingtaxapps.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talbedex.holdingtaxapps.Data.TaxOutStandingsModel;
import com.talbedex.holdingtaxapps.FormBody.CitizenPayment;
import com.talbedex.holdingtaxapps.FormBody.CitizenPaymentGetwayList;
import com.talbedex.holdingtaxapps.Fragment.FragmentTaxPay;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.retrofit.subTask;
import com.talbedex.holdingtaxapps.utility.AppStatus;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentDialog extends Dialog {
    private ImageView ivCross, iv_share;
    private TextView tv_dig_pay_amt;
    private EditText et_dialog_email_id, et_dialog_phone_no;
    private Button bt_pay;
    private Context mContext;
    private View mProgressView;


    /**
     * Title, Message and img are scratch fields that each error path overwrites before showing a
     * popup. PG, Selected_PG_Code, Method and PaymentDate start as "" and are filled when Pay is
     * tapped. value is the amount text, both shown in the dialog and passed on as PaidAmount.
     */
    private String Title, Message, AuthToken, ProfileId, Email, Mobile, PaymentDate = "", PG = "", Method = "", MunicipalityID, WardID, LocationID, AssesseeID,
            Selected_PG_Code = "", AssesseeAddress, value;
    private int img;

    /**
     * Starts as an empty array, so a radio change before the gateway list arrives finds no entries
     * and leaves Selected_PG_Code unchanged; it is replaced whole when a 200 response parses.
     */
    private JSONArray GatewayListResponse_data = new JSONArray();
    /**
     * Rebuilt from scratch on each Pay tap, so it holds only the rows checked at that moment;
     * Payment sends whatever it holds then, including on Retry.
     */
    private ArrayList<subTask> TaxPaymentCheckParameters;

    private ArrayList<TaxOutStandingsModel> TaxOutStandingsModelArrayList;

    private FragmentManager FragmentManager;
    /**
     * Supplied by the caller and committed on a successful payment. A FragmentTransaction can be
     * committed only once, so this dialog can use it for one navigation only.
     */
    private FragmentTransaction fragmentTransaction;


    /**
     * Only stores its arguments; the views, stored credentials and gateway request are all set up
     * in onCreate, once the dialog is shown.
     */
    public PaymentDialog(@NonNull Context context, android.support.v4.app.FragmentManager fragmentManager, String municipalityId, String assesseeId,
                         String wardId, String locationId, ArrayList<TaxOutStandingsModel> TaxOutStandingsModelArrayList,
                         String value, FragmentTransaction fragmentTransaction, String assesseeAddress) {
        super(context);
        this.mContext = context;
        this.MunicipalityID = municipalityId;
        this.WardID = wardId;
        this.AssesseeID = assesseeId;
        this.AssesseeAddress = assesseeAddress;
        this.LocationID = locationId;
        this.value = value;
        this.TaxOutStandingsModelArrayList = TaxOutStandingsModelArrayList;
        this.FragmentManager = fragmentManager;
        this.fragmentTransaction = fragmentTransaction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.payment_dialog_cell);
        ivCross = findViewById(R.id.ivCross);
        bt_pay = findViewById(R.id.bt_pay);
        et_dialog_email_id = findViewById(R.id.et_dialog_email_id);
        et_dialog_phone_no = findViewById(R.id.et_dialog_phone_no);
        tv_dig_pay_amt = findViewById(R.id.tv_dig_pay_amt);
        mProgressView = findViewById(R.id.progressbar);


        // Paper returns the given default "NULL" for a key never written, so these fields hold
        // that text rather than null when the user data is absent.
        ProfileId = Paper.book().read("USER_ID", "NULL");
        AuthToken = Paper.book().read("USER_TOKEN", "NULL");
        Mobile = Paper.book().read("USER_MOBILE", "NULL");
        Email = Paper.book().read("USER_EMAIL", "NULL");

        tv_dig_pay_amt.setText("" + value);

        // String.matches needs the whole string to match, so the field is hidden only for exactly
        // "null", the "NULL" of a never stored email, or an empty string.
        if (Email.matches("null") || Email.matches("NULL") || Email.matches("")) {
            et_dialog_email_id.setVisibility(View.GONE);
        } else {
            et_dialog_email_id.setText("Email : " + Email);
        }

        // The mobile number is shown as read, including the text "NULL" when none is stored.
        et_dialog_phone_no.setText("Mobile : " + Mobile);

        RadioGroup rg = findViewById(R.id.hour_radio_group);

        // The spinner is hidden on every response and on a failure.
        mProgressView.setVisibility(View.VISIBLE);
        // The gateway list is requested for this profile and municipality with the stored token.
        // The buttons appear only when the response arrives, after onCreate has returned.
        CitizenPaymentGetwayList citizenPaymentGetwayList = new CitizenPaymentGetwayList(ProfileId, MunicipalityID);
        RestManager.getInstance().getService().paymentGetwayListApi(AuthToken, citizenPaymentGetwayList).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                switch (response.code()) {
                    case 200:
                        mProgressView.setVisibility(View.GONE);
                        try {
                            // The body is expected to be a JSON array of objects carrying PG_Name
                            // and PG_Code. A body that is not a JSON array throws here and is
                            // caught, leaving the group empty and the array unchanged.
                            String data = response.body().string();
                            GatewayListResponse_data = new JSONArray(data);
                            int GatewayListResponse_data_length = GatewayListResponse_data.length();
                            if (GatewayListResponse_data_length > 0) {
                                for (int i = 0; i < GatewayListResponse_data_length; i++) {
                                    RadioButton rb = new RadioButton(getContext());
                                    JSONObject PG_list = GatewayListResponse_data.optJSONObject(i);
                                    String PG_Name = PG_list.optString("PG_Name");
                                    // the radio button id is the gateway's index in the list
                                    rb.setId(i);
                                    rb.setText(PG_Name);
                                    rg.addView(rb);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 500:
                        mProgressView.setVisibility(View.GONE);
                        try {
                            // A 500 body is expected to be a JSON object with a Message string,
                            // which is toasted; without it the exception is caught and nothing is
                            // shown.
                            String results = response.errorBody().string();
                            JSONObject jsonObject = new JSONObject(results);
                            String Message = jsonObject.getString("Message");
                            Toast.makeText(mContext, Message, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        mProgressView.setVisibility(View.GONE);
                        Toast.makeText(mContext, "Server Error!!!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable e) {
                mProgressView.setVisibility(View.GONE);
                Toast.makeText(mContext, "Server Error!!!", Toast.LENGTH_SHORT).show();
            }
        });

        if (rg != null) {
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the checked button back to its gateway: because ids were set to
                    // indices, the entry at index checkedId supplies the code. Example: with
                    // gateways A, B and C, checking the second button (id 1) sets Selected_PG_Code
                    // to B's PG_Code.
                    int GatewayListResponse_data_length = GatewayListResponse_data.length();
                    if (GatewayListResponse_data_length > 0) {
                        for (int i = 0; i < GatewayListResponse_data_length; i++) {
                            JSONObject PG_list = GatewayListResponse_data.optJSONObject(i);
                            String PG_Code = PG_list.optString("PG_Code");
                            if (i == checkedId) {
                                Selected_PG_Code = PG_Code;
                            }
                        }
                    }
                }
            });
        }

        // The back button can close the dialog, but a tap outside it leaves the dialog open.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date cDate = new Date();
                // Yields the device's local date as a four-digit year, two-digit month and
                // two-digit day, separated by hyphens, in ASCII digits whatever the locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                PaymentDate = sdf.format(cDate);
                // Selected_PG_Code keeps its initial empty value until a gateway button is
                // checked, and in that case the error popup is shown instead of sending a request.
                PG = Selected_PG_Code;

                if (PG != "") {
                    TaxPaymentCheckParameters = new ArrayList<>();
                    // Only checked rows are sent, so Selected is always true here. QtrNo and Rank
                    // are parsed from text, and a row whose parse throws is skipped while the
                    // other rows still go. Example: three rows with the first and third checked
                    // give two subTask entries.
                    for (int i = 0; i < TaxOutStandingsModelArrayList.size(); i++) {
                        if (TaxOutStandingsModelArrayList.get(i).isChecked()) {
                            try {
                                String FinYear = TaxOutStandingsModelArrayList.get(i).getFinYear();
                                int QtrNo = Integer.parseInt(TaxOutStandingsModelArrayList.get(i).getQtrNo());
                                boolean Selected = TaxOutStandingsModelArrayList.get(i).isChecked();
                                int Rank = Integer.parseInt(TaxOutStandingsModelArrayList.get(i).getRank());

                                subTask taxPaymentCheckParameter = new subTask(FinYear, QtrNo, Selected, Rank);
                                TaxPaymentCheckParameters.add(taxPaymentCheckParameter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Payment();
                } else {
                    Title = mContext.getResources().getString(R.string.error_header);
                    Message = "Please Select Your Payment gateway";
                    img = R.drawable.ic_error_red;
                    PopupDialog.Dialog(mContext, Title, Message, img);
                }
            }
        });
    }

    //Citizen Payment_starts
    private void Payment() {
        // Method names the action that DialogReturn's Retry should repeat. When online,
        // GetNetworkState shows the spinner; when offline, it shows the no-internet popup, so
        // nothing is sent.
        Method = "Payment";
        if (GetNetworkState(Method) == 1) {
            // Pay takes no second tap until this request is answered.
            bt_pay.setEnabled(false);
            // PaymentDate and PG come from the Pay tap, so a Retry resends the same date, gateway
            // and quarters.
            CitizenPayment citizenPayment = new CitizenPayment(ProfileId, MunicipalityID, WardID, LocationID, AssesseeID, PaymentDate, PG,
                    TaxPaymentCheckParameters);
            RestManager.getInstance().getService().citizenPaymentApi(AuthToken, citizenPayment).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    // The spinner and the Pay button are restored first, for every response code,
                    // before the response is read.
                    mProgressView.setVisibility(View.GONE);
                    bt_pay.setEnabled(true);
                    switch (response.code()) {
                        case 200:
                            try {
                                String myResponse = response.body().string();
                                JSONObject jsonObject = new JSONObject(myResponse);
                                // A 200 body without RedirectTo throws here and is caught, so the
                                // dialog stays open and no navigation happens.
                                String RedirectTo = jsonObject.getString("RedirectTo");

                                // The dialog is dismissed before the fragment swap. The next
                                // screen receives the redirect target, the amount string and a
                                // note built from the assessee address.
                                dismiss();

                                Bundle bnd = new Bundle();
                                bnd.putString("RedirectTo", RedirectTo);
                                bnd.putString("PaidAmount", value);
                                bnd.putString("NotificationText", "\nHoldingNo : " + AssesseeAddress + "\n");

                                FragmentTaxPay details = new FragmentTaxPay();
                                details.setArguments(bnd);
                                fragmentTransaction.replace(R.id.taxPayActivity_fragmentHolder, details, "FragmentTaxPay");
                                fragmentTransaction.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 500:
                            // PopupDialog parses and shows the error body; its returned label is
                            // not used here, and no Retry is offered.
                            PopupDialog.ErrorDialogBox_Return(mContext, response);
                            break;
                        // Both 404 and any unlisted code offer Retry through DialogReturn, unlike
                        // 500 and a network failure.
                        case 404:
                            Title = mContext.getString(R.string.server_maintenance_header);
                            Message = mContext.getString(R.string.server_maintenance_body);
                            img = R.drawable.ic_maintenance_yel;
                            DialogReturn(mContext, Title, Message, img, Method);
                            break;
                        default:
                            Title = mContext.getString(R.string.error_header);
                            Message = mContext.getString(R.string.server_error_body);
                            img = R.drawable.ic_error_red;
                            DialogReturn(mContext, Title, Message, img, Method);
                            break;
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable e) {
                    // A transport failure shows a plain OK popup with no Retry.
                    mProgressView.setVisibility(View.GONE);
                    bt_pay.setEnabled(true);
                    Title = mContext.getResources().getString(R.string.server_error_header);
                    Message = mContext.getResources().getString(R.string.server_error_body);
                    img = R.drawable.ic_error_yel;
                    PopupDialog.Dialog(mContext, Title, Message, img);
                }
            });
        }
    }

    /**
     * Returns 1 when online and 0 otherwise, showing or hiding the spinner to match. When offline,
     * it opens the retry popup tagged with Method, so Retry goes back through Payment and runs
     * this check again.
     */
    private int GetNetworkState(String Method) {
        if (AppStatus.getNetworkState(mContext).isOnline()) {
            mProgressView.setVisibility(View.VISIBLE);
            return 1;
        } else {
            mProgressView.setVisibility(View.GONE);
            Title = mContext.getResources().getString(R.string.no_internet_header);
            Message = mContext.getResources().getString(R.string.no_internet_dialog);
            img = R.drawable.ic_no_internet_red;
            DialogReturn(mContext, Title, Message, img, Method);
            return 0;
        }
    }

    /**
     * Builds a non-cancelable alert with Retry and Dismiss buttons. Retry reruns Payment only when
     * method matches "Payment" as a whole-string regex, and any other method just closes the
     * alert. A failure to show the alert is logged, not thrown.
     */
    public void DialogReturn(Context context, String Title, String Message, int img, final String method) {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setTitle(Title)
                    .setMessage(Message)
                    .setIcon(img)
                    .setCancelable(false)
                    .setPositiveButton(
                            "Retry",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if (method.matches("Payment")) {
                                        Payment();
                                    }
                                }
                            }).setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder1.show();
        } catch (Exception e) {
            Log.d("TAG", "Show Dialog: " + e.getMessage());
        }
    }
}
