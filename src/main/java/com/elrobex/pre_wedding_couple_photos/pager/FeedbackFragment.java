/*
 * Collects a feedback subject and message, hands them to an email app through the system chooser,
 * and shows a banner when online. All wiring happens in onCreateView, which also sets the screen
 * title.
 */
package com.elrobex.pre_wedding_couple_photos.pager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.elrobex.pre_wedding_couple_photos.Activity.MainActivity;
import com.elrobex.pre_wedding_couple_photos.App;
import com.elrobex.pre_wedding_couple_photos.R;

public class FeedbackFragment extends Fragment
{
    EditText subjectInput;
    EditText messageInput;
    Button sendButton;
    LinearLayout adContainer;
    private AdView adView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        subjectInput = (EditText) rootView.findViewById(R.id.et_subject);
        messageInput = (EditText) rootView.findViewById(R.id.et_message);
        sendButton = (Button) rootView.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String emailSubject = subjectInput.getText().toString();
                String emailMessage = messageInput.getText().toString();
                // Both fields must be non-empty. The toast names what is missing: both empty gives
                // one sentence asking for subject and message, and only one empty asks for that
                // one alone.
                if (emailSubject.isEmpty() || emailMessage.isEmpty()) {
                    Toast.makeText(getActivity(), (emailSubject.isEmpty() ? "Please Enter Subject " : "") + (emailMessage.isEmpty() ? (emailSubject.isEmpty() ? " & Feedback Message." : "Please Enter Feeback Message ") : ""), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email. Recipient,
                // subject and text go in as standard extras.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, emailMessage);
                try {
                    // With no matching app, startActivity throws ActivityNotFoundException, and
                    // the user gets a toast instead of a crash.
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }


            }
        });
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_banner_list));
        adContainer = (LinearLayout) rootView.findViewById(R.id.google_banner_ad);
        // The banner is requested and attached at once only when online. Offline, the container is
        // hidden but keeps its space. This happens once per view creation, not on each resume as
        // in the grid fragments.
        if (App.connectionDetector.isConnectingToInternet()) {

            adView.loadAd(new AdRequest.Builder().build());
            adContainer.addView(adView);

        } else {
            adContainer.setVisibility(View.INVISIBLE);
        }
        MainActivity.titleView.setText("Feedback");
        return rootView;
    }
}
