/*
 * Shows an About screen whose buttons either go back, clear the stored preferences, or open web
 * pages in another app. onCreate inflates the layout first and then wires the buttons. Every link
 * button, and every case in zigi_send, ends in WEB_, which builds an ACTION_VIEW intent for the
 * address. zigi_send is public and takes a View, the signature a layout onClick attribute expects.
 */
package com.lormevio.awwidget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class About extends AppCompatActivity {

    private void _INIT_CH(){
        Log.d("DASHBOARD", "ciao board");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before _INIT_BUTTONS runs, because findViewById returns null
        // for views that are not yet in the content view.
        setContentView(R.layout.about);
        _INIT_UI();
        _INIT_BUTTONS();
    }



    private void _INIT_UI(){


    }



    private void _INIT_BUTTONS(){
        findViewById( R.id.imbBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The address is read from a string resource when the button is clicked, not when the
        // screen opens.
        findViewById( R.id.bu_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WEB_(getString( R.string.AWDASH_website));
            }
        });

        findViewById( R.id.bu_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WEB_(getString(R.string.AW_URL_privacy));
            }
        });

        // This button clears stored preferences through DEV, and nothing asks the user to confirm
        // first.
        final Button wbu_CH = findViewById( R.id.bu_CH);
        wbu_CH .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DEV();
            }
        });

        final Button wbu_FM = findViewById( R.id.bu_freemium);
        wbu_FM .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WEB_(getString(R.string.AW_URL_freemium));
            }
        });
    }

    /**
     * Uri.parse does not check the string, and the system chooses the app that handles the URI's
     * scheme.
     */
    private void WEB_(String URL){
     startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
    }

    private void DEV(){
        CHUTIL.CH_CLEAR_PREFS(this);
    }



    /**
     * Dispatches on the id of the clicked view, and ids not matched by any case do nothing.
     */
    public void zigi_send(View v) {
        switch (v.getId()) {
            case R.id.blog:
                WEB_("http://blog.example");
                break;
            case R.id.disc:

                WEB_("https://chat.example/invite");
                break;
            case R.id.tele:
                WEB_("https://messenger.example/channel");
                break;
            case R.id.cash:

                WEB_(getString( R.string.AW_URL_cashapp));
                break;
            case R.id.bmac:

                WEB_(getString( R.string.AW_URL_cashapp));
                break;
            case R.id.noad:

                WEB_(getString( R.string.AW_URL_freemium));
                break;

        }
    }
}
