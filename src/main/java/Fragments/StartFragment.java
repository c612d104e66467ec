/*
 * Inflates fragment_start and wires its login button so that a tap swaps LoginFragment into the
 * fragment container.
 */
package Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import one.hrf.hewreferge.R;

/**
 * Start screen for a user who is not logged in. Its login button opens LoginFragment on the back
 * stack, which MainActivity pops when "login_done" arrives.
 */
public class StartFragment extends Fragment {

    private Button login;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view to the container.
        return inflater.inflate(R.layout.fragment_start, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        login = view.findViewById(R.id.start_login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginPage();
            }
        });
    }

    private void showLoginPage() {
        // replace removes this fragment from fragment_container, and addToBackStack means popping
        // that entry brings StartFragment back.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, new LoginFragment())
                .addToBackStack(null).commit();
    }
}
