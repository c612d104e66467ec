/*
 * Signs a user in. A click builds a user from the typed username and password and hands it to the
 * login controller, but only when the network is available. The controller reports back through a
 * callback field. A successful reply that is not the wrong-credentials code stores the user and
 * the remember-me choice in preferences. It then sends a local broadcast announcing that login is
 * done.
 */
package Fragments;

import Data.HewreFergeAPI;
import Data.LoginUserController;

import Models.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import one.hrf.hewreferge.Constants;
import one.hrf.hewreferge.FileAndUrlHandling;
import one.hrf.hewreferge.MyPreferenceManager;
import one.hrf.hewreferge.R;

public class LoginFragment extends Fragment  {

    private Button login;
    private TextView username, password;
    private AppCompatCheckBox rememberMe;
    private FileAndUrlHandling fileHandling;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        fileHandling = new FileAndUrlHandling(getActivity());
        configures();
    }

    private void configures() {

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no network nothing is sent; only a toast is shown.
                if (fileHandling.isNetworkAvailable()) {

                    // The text is taken as typed, with no trimming or empty check, so blank fields
                    // are still sent.
                    User userLogin = new User();
                    userLogin.setUsername(username.getText().toString());
                    userLogin.setPassword(password.getText().toString());
                    new LoginUserController(loginUserCallback).start(userLogin);
                } else {
                    fileHandling.showNoNetworkToast();
                }

            }
        });
    }

    /**
     * Created with the fragment, so it already exists before the first click can use it.
     */
    HewreFergeAPI.LoginUserCallback loginUserCallback = new HewreFergeAPI.LoginUserCallback() {
        @Override
        public void onResponse(Boolean isSuccessful, String response, User body) {

            // When the call reports no success, this method shows nothing; only onFailure produces
            // a message.
            if (isSuccessful) {
                // Only this exact code counts as a rejected login. Every other loginResult goes
                // down the success path.
                if (body.getLoginResult().equals(Constants.WRONG_USERNAME_OR_PASSWORD)) {
                    // A login screen left before the answer came has no message to show.
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), getString(R.string.error_login), Toast.LENGTH_LONG).show();
                } else {
                    // Saving comes first, so the user and the remember-me flag are stored before
                    // the broadcast goes out.
                    saveData(body);
                    callBroadcastLoginDone();
                }
            }
        }

        @Override
        public void onFailure(String message) {
            if (!isAdded()) return;
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    };


    private void callBroadcastLoginDone() {

        LocalBroadcastManager.getInstance(getContext())
                .sendBroadcast(new Intent(Constants.BROADCAST_LOGIN_DONE));
    }

    /**
     * Stores two separate entries: the checkbox state as it is at the moment the reply arrives,
     * and the user object returned by the server.
     */
    private void saveData(User body) {

        MyPreferenceManager.getInstance(getActivity())
                .putRememberMe(rememberMe.isChecked());
        MyPreferenceManager.getInstance(getContext())
                .putUser(body);
    }

    private void findViews(View view) {

        username = view.findViewById(R.id.login_username);
        password = view.findViewById(R.id.login_password);
        login = view.findViewById(R.id.login_login);
        rememberMe = view.findViewById(R.id.login_remember_me);
    }
}
