/*
 * Shows the stored profile name, mobile number and email, and opens dialogs to change them or the
 * password. Every value comes from Paper storage in onCreateView; nothing is fetched from the
 * server here. Missing keys read as the string "NULL", which the name and email checks treat as
 * empty. Logout resets the login status, starts LoginActivity and finishes the host activity.
 */
package com.talbedex.holdingtaxapps.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Activity.LoginActivity;
import com.talbedex.holdingtaxapps.Dialog.ChangeEmailDialog;
import com.talbedex.holdingtaxapps.Dialog.ChangeMobileDialog;
import com.talbedex.holdingtaxapps.Dialog.ChangeNameDialog;
import com.talbedex.holdingtaxapps.Dialog.ChangePasswordDialog;
import com.talbedex.holdingtaxapps.R;

import io.paperdb.Paper;

public class FragmentProfileDashboard extends Fragment {
    public static final String TAG = "ProfileDashboard";
    /**
     * Read from storage with a "NULL" default; the code shown does not otherwise touch them.
     */
    private String ProfileId, AuthToken, ServerTimeZone, TokenExpiredOn;
    private String Mobile,Email,Name;
    private Context mContext;
    private TextView btn_logout;
    private TextView profile_name, profile_mobile, profile_email;
    private View change_name, change_mobile, change_email, change_password;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public FragmentProfileDashboard() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_profile, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        //Calling Context
        mContext = getActivity();

        //Retrieve Shared Preferences using Paper Library
        Paper.book().write("FRAGMENT", "FragmentProfileDashboard");
        // Every read defaults to the string "NULL" when the key has never been written.
        ProfileId = Paper.book().read("USER_ID", "NULL");
        AuthToken = Paper.book().read("USER_TOKEN", "NULL");
        ServerTimeZone = Paper.book().read("USER_TIMEZONE", "NULL");
        TokenExpiredOn = Paper.book().read("USER_TOKEN_EXPIRED_ON", "NULL");
        Mobile = Paper.book().read("USER_MOBILE", "NULL");
        Email = Paper.book().read("USER_EMAIL", "NULL");
        Name = Paper.book().read("USER_NAME", "NULL");

        profile_name = v.findViewById(R.id.user_profile_name);
        // matches does a whole-string regex match, so this is equality. Both spellings show a grey
        // "Name" placeholder instead of the stored value.
        if (Name.matches("NULL") || Name.matches("null")){
            profile_name.setTextColor(getResources().getColor(R.color.graylight));
            profile_name.setText("Name");
        } else {
            profile_name.setTextColor(getResources().getColor(R.color.color_text));
            profile_name.setText(Name);
        }

        change_name = v.findViewById(R.id.im_change_name);
        change_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the name TextView itself as well as the activity.
                ChangeNameDialog nameDialog = new ChangeNameDialog(getActivity(), profile_name);
                nameDialog.show();
            }
        });

        profile_mobile = v.findViewById(R.id.user_profile_mobile);
        // The "+91-" prefix is added to whatever was stored, including the "NULL" default.
        profile_mobile.setText("+91-"+Mobile);

        change_mobile = v.findViewById(R.id.layout_profile_mobile);
        change_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeMobileDialog mobileDialog = new ChangeMobileDialog(getActivity());
                mobileDialog.show();
            }
        });

        profile_email = v.findViewById(R.id.user_profile_email);
        // "null", or the "NULL" of a never stored email, keeps the layout's own text. Any other
        // value is shown as the email.
        if (Email.matches("null") || Email.matches("NULL")){
            profile_email.setTextColor(getResources().getColor(R.color.graylight));
        } else {
            profile_email.setTextColor(getResources().getColor(R.color.graydark));
            profile_email.setText(Email);
        }

        change_email = v.findViewById(R.id.layout_profile_email);
        change_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the name dialog, this one receives the email TextView as well as the
                // activity.
                ChangeEmailDialog emailDialog = new ChangeEmailDialog(getActivity(), profile_email);
                emailDialog.show();
            }
        });

        change_password = v.findViewById(R.id.layout_profile_password);
        change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordDialog passwordDialog = new ChangePasswordDialog(getActivity());
                passwordDialog.show();
            }
        });

        btn_logout = v.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Reset login status to 0
                Paper.book().write("LOGIN_STATUS", 0);
                // Only the login status and USER_NAME are reset; the other stored user keys keep
                // their values.
                Paper.book().write("USER_NAME", "NULL");

                // The host activity is finished after LoginActivity starts, so Back does not
                // return to the profile.
                Intent i = new Intent(mContext, LoginActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });

        return v;
    }
}
