package com.talbedex.holdingtaxapps.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbedex.holdingtaxapps.R;

import io.paperdb.Paper;

/**
 * The Info screen: what the app is for.
 */
public class FragmentAboutUs extends Fragment {

    public static final String TAG = "Info";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);

        // Back on any screen but the dashboard returns Home first
        Paper.book().write("FRAGMENT", "FragmentAboutUs");
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        return view;
    }
}
