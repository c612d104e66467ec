/*
 * Lets the user write a message and hand it to an email app as a support request. The layout is
 * inflated first, and then onViewCreated looks up the views and wires the send button. The two
 * fields are read only when the button is clicked, so whatever was typed at that moment is sent.
 * If no email app can take the request, a short toast appears and the send is dropped.
 */
package Fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import one.hrf.hewreferge.R;

public class SupportFragment extends Fragment {

    private EditText subject , emailText;
    private Button sendEmail;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_support, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before configs, because the click listener is set on sendEmail, which stays
        // null until the views are found.
        findViews(view);
        configs();
    }

    private void configs() {

        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mailSubject = subject.getText().toString();
                String mailMessage = emailText.getText().toString();
                String mailTo = "support@app.example";

                // A SENDTO action with a mailto: URI is answered only by apps that handle mailto
                // links.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailTo));

                // the mail subject
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, mailMessage);
                try {
                    // The chooser's title comes from a string resource.
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email_intent)));
                } catch (ActivityNotFoundException ex) {
                    // If no app can handle the intent, the user sees a short message instead of
                    // the app failing.
                    Toast.makeText(getActivity(),getString(R.string.send_email_exception), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void findViews(View view) {
        subject = view.findViewById(R.id.subject);
        emailText = view.findViewById(R.id.email_text);
        sendEmail = view.findViewById(R.id.send_email);
    }

}
