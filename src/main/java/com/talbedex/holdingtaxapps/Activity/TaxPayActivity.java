/*
 * Shows a tax dashboard for one assessee, whose IDs and names come in as Intent extras. onCreate
 * builds a display address and a Bundle from those extras, then hands the Bundle to a
 * FragmentTaxDashboard placed by replaceFragment. On create, any live CitizenActivity instance is
 * finished. Later, the toolbar navigation and the back button both start a new CitizenActivity
 * with "previousFragment" set to "FragmentCitizenPayTax" and then finish this screen.
 * replaceFragment records each fragment and tag in frgStack, so the list must exist before the
 * first call.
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

import com.talbedex.holdingtaxapps.Fragment.FragmentTaxDashboard;
import com.talbedex.holdingtaxapps.R;

import java.util.ArrayList;

public class TaxPayActivity extends AppCompatActivity{
    View ll_citizen_profile;
    TextView tv_Name,tv_AssesseeNo,tv_Address;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Context mContext;
    String municipalityName;
    private String wardName,locationName;
    String assesseeName,holdingNo, wardID, municipalityID, locationID, assesseeID;
    /**
     * Fragment and tag records appended by addFragmentToList; onCreate creates the list just
     * before its first replaceFragment call.
     */
    ArrayList<StackData> frgStack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tax_pay);
        mContext = this;
        // CitizenActivity.citizenActivity is unset when this screen is restored in a new process.
        // Finishing it here keeps a single copy, since leaving this screen starts a fresh one.
        if (CitizenActivity.citizenActivity != null) {
            CitizenActivity.citizenActivity.finish();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // A toolbar keeps only one navigation listener, so this finish-only handler is replaced by
        // the one set at the end of onCreate.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent assesseeProfile_in = getIntent();
        municipalityID = assesseeProfile_in.getStringExtra("MunicipalityID");
        holdingNo = assesseeProfile_in.getStringExtra("HoldingNo");
        wardID = assesseeProfile_in.getStringExtra("WardID");
        locationID = assesseeProfile_in.getStringExtra("LocationID");
        assesseeID = assesseeProfile_in.getStringExtra("AssesseeID");
        assesseeName = assesseeProfile_in.getStringExtra("AssesseeName");
        municipalityName = assesseeProfile_in.getStringExtra("MunicipalityName");
        wardName = assesseeProfile_in.getStringExtra("WardName");
        locationName = assesseeProfile_in.getStringExtra("LocationName");
        // Example: holdingNo "HoldingNo : 12", ward "3", location "North" and municipality "M"
        // give four lines: "HoldingNo : 12", "Ward : 3", "Location : North", "M"; a missing extra
        // appears as the text "null".
        String assesseeAddress = holdingNo+"\nWard : "+wardName+"\nLocation : "+locationName+"\n"+municipalityName;
        // The dashboard gets the name, the formatted address and four IDs; the municipality, ward
        // and location names reach it only inside the address text.
        Bundle assesseeInfo = new Bundle();
        assesseeInfo.putString("AssesseeName", assesseeName);
        assesseeInfo.putString("AssesseeAddress", assesseeAddress);
        assesseeInfo.putString("MunicipalityID", municipalityID);
        assesseeInfo.putString("WardID", wardID);
        assesseeInfo.putString("LocationID",locationID );
        assesseeInfo.putString("AssesseeID",assesseeID );

        FragmentTaxDashboard fragmentTaxDashboard = new FragmentTaxDashboard();
        fragmentTaxDashboard.setArguments(assesseeInfo);

        frgStack = new ArrayList<>();
        replaceFragment(fragmentTaxDashboard, "TaxDashboard");

       // Replaces the earlier listener, so up navigation reopens CitizenActivity on its pay-tax
       // fragment, the same as onBackPressed.
       toolbar.setNavigationOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent = new Intent(mContext, CitizenActivity.class);
               intent.putExtra("previousFragment", "FragmentCitizenPayTax");
               startActivity(intent);
               finish();
           }
       });
    }

    @Override
    public void onBackPressed() {
        // Back does not pop fragments; it always returns to a fresh CitizenActivity, naming the
        // pay-tax fragment to show.
        Intent intent = new Intent(mContext, CitizenActivity.class);
        intent.putExtra("previousFragment", "FragmentCitizenPayTax");
        startActivity(intent);
        finish();
    }
    /**
     * replace without addToBackStack leaves only frag in the holder; commit runs asynchronously,
     * while the frgStack record is added at once.
     */
    public void replaceFragment(Fragment frag, String tag) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.taxPayActivity_fragmentHolder, frag, tag);
        fragmentTransaction.commit();
        addFragmentToList(frag, tag);
    }
    /**
     * Each pass overwrites add, so only the last entry's title decides. For example, titles
     * [A, B] plus A adds a second A, while [B, A] plus A adds nothing. An empty list always gets
     * the entry.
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
     * Pairs a fragment with its tag; set returns this so it can be chained onto the constructor.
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
