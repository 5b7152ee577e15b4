/*
 * Serves as the citizen's main screen: a navigation drawer switches one fragment holder between
 * dashboard, pay tax, payment history and user profile, and the options menu offers logout and
 * password change. The previousFragment extra read in onCreate decides which fragment is shown
 * first. Back is handled by hand. It closes an open drawer, steps back through frgStack when that
 * holds more than one entry, and otherwise either asks to exit (when Paper's "FRAGMENT" key names
 * the dashboard) or returns to the dashboard. Fragment swaps go through replaceFragment or
 * backFragment, and neither uses the system back stack.
 */
package com.talbedex.holdingtaxapps.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.talbedex.holdingtaxapps.Dialog.ChangePasswordDialog;
import com.talbedex.holdingtaxapps.Fragment.FragmentCitizenDashboard;
import com.talbedex.holdingtaxapps.Fragment.FragmentCitizenPayTax;
import com.talbedex.holdingtaxapps.Fragment.FragmentCitizenPaymentHistory;
import com.talbedex.holdingtaxapps.Fragment.FragmentProfileDashboard;
import com.talbedex.holdingtaxapps.R;

import io.paperdb.Paper;

import java.util.ArrayList;

public class CitizenActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    Context mContext;
    Toolbar toolbar;
    /**
     * Holds the most recently created instance; it is set in onCreate and cleared in onDestroy.
     */
    public static Activity citizenActivity;

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    /**
     * frgStack is created only in onCreate, and only when previousFragment is null, empty or
     * "FragmentCitizenPayTax". For any other extra it stays null.
     */
    ArrayList<StackData> frgStack;
    int back_count = 0;

    /**
     * Pairs a fragment with a title for frgStack; set fills both fields and returns the same
     * object, so it can be chained after new.
     */
    public class StackData{
        Fragment fragment;
        String title;

        public StackData set(Fragment fragment,String title){
            this.fragment = fragment;
            this.title = title;
            return this;
        }
        public String getFragmentTitle(){
            return this.title;
        }

        public Fragment getFragment(){
            return fragment;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citizen);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;
        citizenActivity = this;
        // Paper is initialised here, before onBackPressed and the logout handler read or write its
        // book.
        Paper.init(mContext);

        Intent in = getIntent();
        String previousFragment = in.getStringExtra("previousFragment");
        // No extra, or the empty one that the add-assessee screens send, means the dashboard opens.
        // "FragmentCitizenPayTax" (sent by AddAssesseeActivity when assessees exist) opens pay tax.
        // Any other value loads no fragment.
        if(previousFragment==null || previousFragment.isEmpty()){
            Fragment fragment = new FragmentCitizenDashboard();
            frgStack = new ArrayList<StackData>();
            replaceFragment(fragment, "CitizenDashboard", "Home");
        }else{
            // matches needs the whole string to fit the pattern; this pattern has no regex
            // metacharacters, so it behaves as an exact comparison.
            if(previousFragment.matches("FragmentCitizenPayTax")){
                Fragment fragment = new FragmentCitizenPayTax();
                frgStack = new ArrayList<StackData>();
                replaceFragment(fragment, "CitizenPayTax", "PayTax");
            }
        }



        // The toggle links the toolbar's menu icon to the drawer, and syncState draws that icon in
        // the drawer's current open or closed state.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onDestroy() {
        // A finished screen is not kept alive through the static reference.
        if (citizenActivity == this) {
            citizenActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes Back first; only when the drawer is closed can Back change the
        // fragment or exit.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // With two or more entries, the top entry is removed and the new top is shown; for
            // example [Home, PayTax] becomes [Home] and Home is displayed. A null stack skips
            // straight to the tag check.
            if(frgStack != null && frgStack.size() > 1){
                frgStack.remove(frgStack.size()-1);
                backFragment(frgStack.get(frgStack.size()-1).getFragment());
            } else {
                // The tag defaults to the string "NULL" when nothing has been stored, which does
                // not match, so the dashboard is loaded rather than the exit dialog.
                String FragmentTag = Paper.book().read("FRAGMENT", "NULL");
                if(FragmentTag.matches("FragmentCitizenDashboard")){
                    ExitDialog();
                } else {
                    Fragment fragment = new FragmentCitizenDashboard();
                    replaceFragment(fragment, "CitizenDashboard", "Home");
                    // replaceFragment does not set the title, so each caller that changes the
                    // fragment after creation sets it itself.
                    toolbar.setTitle("Home");
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.citizen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Logout sets LOGIN_STATUS to 0 and USER_NAME to "NULL", then opens LoginActivity and
        // finishes this screen so Back does not return here.
        if(id==R.id.action_logout){
            Toast.makeText(mContext,"Logout",Toast.LENGTH_LONG).show();
            Paper.book().write("LOGIN_STATUS", 0);
            Paper.book().write("USER_NAME", "NULL");
            Intent intent = new Intent(mContext,LoginActivity.class);
            startActivity(intent);
            finish();
            return true;
        }else if(id==R.id.action_chng_profile){
            // The password change runs in a dialog over the current fragment, and no fragment is
            // replaced.
            ChangePasswordDialog dialog = new ChangePasswordDialog(mContext);
            dialog.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each item builds a fresh fragment instance, so a page selected twice starts from a new
        // object; an id not listed here only closes the drawer.
        if (id == R.id.nav_home) {
            Fragment fragment = new FragmentCitizenDashboard();
            replaceFragment(fragment, "CitizenDashboard", "Home");
            toolbar.setTitle("Home");
        } else if (id == R.id.nav_payTax) {
            Fragment fragment = new FragmentCitizenPayTax();
            replaceFragment(fragment, "CitizenPayTax", "PayTax");
            toolbar.setTitle("Pay Tax");
        } else if (id == R.id.nav_payment_info) {
            Fragment fragment = new FragmentCitizenPaymentHistory();
            replaceFragment(fragment, "CitizenPaymentHistory", "Payment History");
            toolbar.setTitle("Payment History");
        } else if (id == R.id.nav_user_profile) {
            Fragment fragment = new FragmentProfileDashboard();
            replaceFragment(fragment, "ProfileDashboard", "User Profile");
            toolbar.setTitle("User Profile");
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the chosen item as selected in the NavigationView.
        return true;
    }

    private void addFragmentToList(Fragment fragment, String fragmentTitle){
        boolean add = false;
        if(frgStack == null || frgStack.size() == 0){
            frgStack.add(new StackData().set(fragment,fragmentTitle));
        }else{
            for(StackData stackData : frgStack){
                if(!stackData.getFragmentTitle().equals(fragmentTitle)){
                    add = true;
                } else {
                    add = false;
                }
            }
            if(add){
                frgStack.add(new StackData().set(fragment,fragmentTitle));
            }
        }
    }

    /**
     * Replaces the holder's content under the given tag without adding the transaction to the back
     * stack, so Back relies on onBackPressed rather than the FragmentManager.
     */
    public void replaceFragment(Fragment fragment, String fragmentTag,String fragTitle){
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.citizenActivity_fragmentHolder,fragment,fragmentTag);
        fragmentTransaction.commit();
    }

    /**
     * Does the same replacement as replaceFragment but without a tag; onBackPressed uses it to
     * show an entry restored from frgStack.
     */
    public void backFragment(Fragment fragment){
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.citizenActivity_fragmentHolder,fragment);
        fragmentTransaction.commit();
    }

    /**
     * Asks the user whether to exit the app.
     */
    public void ExitDialog(){
        // back_count is reset on every prompt. OK closes any open drawer and then finishes this
        // activity; Cancel closes the drawer and leaves the screen as it was.
        back_count = 0;
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        builder.setMessage("Do You Want to Exit")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        }
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (drawer.isDrawerOpen(GravityCompat.START)) {
                            drawer.closeDrawer(GravityCompat.START);
                        }
                        dialogInterface.dismiss();
                    }
                });
        builder.show();
    }
}
