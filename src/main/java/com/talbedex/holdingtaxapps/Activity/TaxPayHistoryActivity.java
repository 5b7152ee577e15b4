/*
 * Shows an assessee's payment history under a header that displays the name, the assessee ID and
 * an address built from the launching Intent's extras. The raw "PaymentHistory" extra is the only
 * argument passed to a FragmentTaxHistoryDashboard, which replaceFragment places in the holder and
 * records in frgStack. Toolbar navigation simply finishes this screen, and back navigation keeps
 * the default behaviour.
 */
package com.talbedex.holdingtaxapps.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Fragment.FragmentTaxHistoryDashboard;
import com.talbedex.holdingtaxapps.R;

import java.util.ArrayList;

public class TaxPayHistoryActivity extends AppCompatActivity{
    TextView tv_Name,tv_AssesseeNo,tv_Address;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Context mContext;
    private String municipalityName,wardName,locationName;
    private String assesseeName,holdingNo, wardID, municipalityID, locationID, assesseeID;
    ArrayList<StackData> frgStack;
    /**
     * Raw "PaymentHistory" extra, forwarded unchanged as the history fragment's only argument.
     */
    private String value;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tax_pay_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Overwritten by the identical finish listener set later in onCreate; a toolbar holds one
        // navigation listener.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent assesseeProfile_in = getIntent();
        value = assesseeProfile_in.getStringExtra("PaymentHistory");
        municipalityID = assesseeProfile_in.getStringExtra("MunicipalityID");
        holdingNo = assesseeProfile_in.getStringExtra("HoldingNo");
        wardID = assesseeProfile_in.getStringExtra("WardID");
        locationID = assesseeProfile_in.getStringExtra("LocationID");
        assesseeID = assesseeProfile_in.getStringExtra("AssesseeID");
        assesseeName = assesseeProfile_in.getStringExtra("AssesseeName");
        municipalityName = assesseeProfile_in.getStringExtra("MunicipalityName");
        wardName = assesseeProfile_in.getStringExtra("WardName");
        locationName = assesseeProfile_in.getStringExtra("LocationName");
        // Four lines: for example "HoldingNo : 12", "Ward : 3", "Location : North", then the
        // municipality name; missing extras show as "null".
        String assesseeAddress = holdingNo+"\nWard : "+wardName+"\nLocation : "+locationName+"\n"+municipalityName;
        tv_Name = findViewById(R.id.Name);
        tv_AssesseeNo = findViewById(R.id.AssesseeNo);
        tv_Address = findViewById(R.id.Address);
        tv_Name.setText(assesseeName);
        // The AssesseeNo view displays the assessee ID, not the holding number.
        tv_AssesseeNo.setText(assesseeID);
        tv_Address.setText(assesseeAddress);
        // Only the history value goes to the fragment; the IDs and names stay in this activity's
        // header.
        Bundle paymentHistory = new Bundle();
        paymentHistory.putString("PaymentHistory",value);
        FragmentTaxHistoryDashboard fragmentTaxHistoryDashboard = new FragmentTaxHistoryDashboard();
        fragmentTaxHistoryDashboard.setArguments(paymentHistory);

        frgStack = new ArrayList<>();
        // frgStack is created first because addFragmentToList appends to it; the tag
        // "TaxDashboard" matches the one TaxPayActivity uses.
        replaceFragment(fragmentTaxHistoryDashboard, "TaxDashboard");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Replaces the holder's content without a back stack entry, then records the fragment; commit
     * is applied asynchronously.
     */
    public void replaceFragment(Fragment frag, String tag) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.taxPayHistoryActivity_fragmentHolder, frag, tag);
        fragmentTransaction.commit();
        addFragmentToList(frag, tag);
    }

    /**
     * The loop resets add on every row, so only the final row's title counts: with [X, Y], adding
     * X appends a duplicate, but with [Y, X] it does not. An empty list always appends.
     */
    private void addFragmentToList(Fragment fragment, String fragmentTitle) {
        boolean add = true;
        if (frgStack != null && frgStack.size() != 0) {
            for (StackData row : frgStack) {
                if (row.getFragmentTitle().equals(fragmentTitle)) {
                    add = false;
                } else {
                    add = true;
                }
            }
            if (add) {
                frgStack.add(new StackData().set(fragment, fragmentTitle));
            }
        } else {
            frgStack.add(new StackData().set(fragment, fragmentTitle));
        }
    }

    /**
     * Holder pairing a fragment with its tag; set returns this for chaining.
     */
    public class StackData {
        String title;
        Fragment fragment;

        public StackData set(Fragment fragment, String title){
            this.fragment=fragment;
            this.title = title;
            return this;
        }

        public String getFragmentTitle() {
            return title;
        }

        public Fragment getFragment(){
            return fragment;
        }

    }
}
