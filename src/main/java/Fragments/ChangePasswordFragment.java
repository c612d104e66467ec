/*
 * Lets a signed-in user change their password. A button click reads the three fields and builds a
 * request, with the username taken from the user stored in preferences. The request goes to the
 * change-password controller, and the answer comes back asynchronously through a callback field.
 * On success the screen shows a toast and sends the same local broadcast that marks a finished
 * login. A failure or a missing response only shows a toast.
 */
package Fragments;

import Data.ChangePasswordController;
import Data.HewreFergeAPI;

import Models.ChangePassword;

import android.content.Intent;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import one.hrf.hewreferge.Constants;
import one.hrf.hewreferge.MyPreferenceManager;
import one.hrf.hewreferge.R;

public class ChangePasswordFragment extends Fragment {

    private EditText oldPassword, newPassword, newPasswordRepeat;
    private Button changePassword;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        configure();
    }

    private void configure() {

        // A null request means the local check already failed and showed its own toast, so nothing
        // is sent.
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ChangePassword changePass = makeChangePassword();
                if (changePass != null) {
                    callChangePassword(changePass);
                }
            }
        });
    }

    /**
     * Returns null when the new password and its repeat differ. For example, "abc1" and "abc2"
     * give a toast and null. The old password is not checked here, and two empty new fields count
     * as matching.
     */
    private ChangePassword makeChangePassword() {

        ChangePassword changePass = new ChangePassword();

        String userName = MyPreferenceManager.getInstance(getActivity())
                .getUser().getUsername();
        String oldPass = oldPassword.getText().toString();
        String newPass = newPassword.getText().toString();
        String newPassRepeat = newPasswordRepeat.getText().toString();

        if (!newPass.equals(newPassRepeat)) {
            Toast.makeText(getActivity(), getString(R.string.not_confirm_password), Toast.LENGTH_SHORT).show();
            return null;
        }

        changePass.setUsername(userName);
        changePass.setOldPassword(oldPass);
        changePass.setNewPassword(newPass);

        return changePass;
    }

    /**
     * A new controller is made for each click. Its result arrives later through
     * changePasswordCallback, not as a return value.
     */
    private void callChangePassword(ChangePassword changePass) {
        new ChangePasswordController(changePasswordCallback).start(changePass);
    }

    /**
     * Created when the fragment is constructed, so it already exists before the first click can
     * use it.
     */
    HewreFergeAPI.ChangePasswordCallback changePasswordCallback = new
            HewreFergeAPI.ChangePasswordCallback() {
                @Override
                public void onResponse(ChangePassword changePass) {

                    // A screen left before the answer came has nothing left to tell.
                    if (!isAdded()) return;
                    // Only the three listed result codes produce feedback. Any other value falls
                    // through the switch and shows nothing.
                    switch (changePass.getResult()) {

                        case Constants.CHANGE_PASSWORD_SUCCESS:
                            makeToast(getString(R.string.change_password_success));
                            // The success toast is shown before the broadcast, while this fragment
                            // is still attached and can resolve strings.
                            backToLevelPage();
                            break;
                        case Constants.CHANGE_PASSWORD_FAILED:
                            makeToast(getString(R.string.change_password_failed));
                            break;
                        case Constants.CHANGE_PASSWORD_NOT_RESPONSE:
                            makeToast(getString(R.string.change_password_not_response));
                            break;
                    }
                }

                @Override
                public void onFailure(String t) {
                    if (!isAdded()) return;
                    makeToast(t);
                }
            };

    /**
     * Sends BROADCAST_LOGIN_DONE, the same action LoginFragment sends. Any receiver registered for
     * login completion handles this too.
     */
    private void backToLevelPage() {
        LocalBroadcastManager.getInstance(getContext())
                .sendBroadcast(new Intent(Constants.BROADCAST_LOGIN_DONE));
    }

    private void makeToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Must run before configure, which attaches a listener to the button found here.
     */
    private void findViews(View view) {
        oldPassword = view.findViewById(R.id.change_pass_old_password);
        newPassword = view.findViewById(R.id.change_pass_new_password);
        newPasswordRepeat = view.findViewById(R.id.change_pass_new_password_repeat);
        changePassword = view.findViewById(R.id.change_password_button);
    }
}
