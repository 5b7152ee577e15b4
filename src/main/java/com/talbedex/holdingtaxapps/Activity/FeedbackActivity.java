/*
 * Lets the citizen write feedback: the subject and message fields are read when the button is
 * pressed and handed to an email app through an ACTION_SEND chooser addressed to a fixed
 * recipient. Both the toolbar's up arrow and Back return to CitizenActivity and finish this
 * screen.
 */
package com.talbedex.holdingtaxapps.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talbedex.holdingtaxapps.R;

public class FeedbackActivity extends AppCompatActivity {

    Button button1;
    Intent intent;
    EditText edittextSubject,edittextMessage,editextTo;
    String TO;
    String SUBJECT, MESSAGE;

    private View mProgressView;

    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, CitizenActivity.class));
                finish();
            }
        });

        // TO is the only recipient; EXTRA_EMAIL expects a String array, so TO is wrapped in a
        // one-element array below.
        TO = "feedback@contact.example";

        edittextSubject = findViewById(R.id.editText);

        edittextMessage = findViewById(R.id.editText2);

        button1 = findViewById(R.id.button);

        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Reads the fields at click time so the latest edits are sent; empty fields give
                // empty strings, not null.
                GetData();

                intent = new Intent(Intent.ACTION_SEND);

                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{TO});

                intent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);

                intent.putExtra(Intent.EXTRA_TEXT, MESSAGE);

                // The message/rfc822 type limits the chooser to apps that handle email.
                intent.setType("message/rfc822");

                // createChooser shows the app picker on each send, even when a default app is set.
                startActivity(Intent.createChooser(intent, "Select Email Sending App :"));
            }
        });
    }

    private void GetData(){
        SUBJECT = edittextSubject.getText().toString();
        MESSAGE = edittextMessage.getText().toString();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(mContext, CitizenActivity.class));
        finish();
    }
}
