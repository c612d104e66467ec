/*
 * Shows the signed-in user's profile as stored in MyPreferenceManager: username, full name, role,
 * level and city. It also opens a change-password screen. In onViewCreated the views are found
 * first, then filled from the stored user, and only then is the button wired. The city name is
 * found by matching the user's city ID against the cached city list, and the whole city row is
 * hidden when no name results.
 */
package Fragments;

import Models.City;
import Models.User;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;

import one.hrf.hewreferge.Constants;
import one.hrf.hewreferge.FileAndUrlHandling;
import one.hrf.hewreferge.MyPreferenceManager;
import one.hrf.hewreferge.R;

public class UserInfoFragment extends Fragment {

    private TextView username, fullName, userType , level , city;
    private LinearLayout cityContainer;
    private Button changePassword;

    FileAndUrlHandling fileHandling;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        setUserInfo();
        configure();
    }

    private void configure() {

        fileHandling = new FileAndUrlHandling(getActivity());

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangePasswordPage();
            }
        });

    }

    private void showChangePasswordPage() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        // The screen is added over this one on fragment_container rather than replacing it, and it
        // goes on the back stack so Back removes it and shows this fragment again.
        getFragmentManager().beginTransaction().add(R.id.fragment_container , fragment).addToBackStack(null).commit();
    }

    private void loadStartFragment() {
        StartFragment startFragment = new StartFragment();
        // Adds the start screen over this one without a back stack entry, so Back does not undo
        // it.
        getFragmentManager().beginTransaction().add(R.id.fragment_container , startFragment).commit();
    }

    private void setUserInfo() {
        User user = readUserData();
        username.setText(user.getUsername());
        fullName.setText(user.getFullName());
        // Any user type other than the student constant is shown with the teacher text.
        userType.setText(UserTypeText(user));
        // The level is inserted into the level_info_pattern format string.
        level.setText(getString(R.string.level_info_pattern , user.getLevel()));

        // An empty string covers both a user with no city ID and an ID missing from the cache, and
        // in both cases the whole container is hidden.
        if (getCityText(user).equals("")){
            cityContainer.setVisibility(View.GONE);
        } else {
            city.setText(getCityText(user));
        }
    }

    private String getCityText(User user) {

        // An empty ID means the user has no city, so the cached list is not searched.
        if (user.getCityID().equals("")){
            return "";
        }

        List<City> cities = MyPreferenceManager.getInstance(getActivity()).getCities();
        // Linear search by ID through the cached list. For example, a user with city ID "3" and no
        // cached city "3" gets an empty string.
        for (City city : cities){
            if (city.getId().equals(user.getCityID())){
                return city.getCityName();
            }
        }

        return "";
    }

    private String UserTypeText(User user) {
        if (user.getUserType().equals(Constants.USER_TYPE_STUDENT)){
            return getString(R.string.student);
        } else {
            return getString(R.string.i_am_teacher);
        }
    }

    private User readUserData() {
        // Read from preferences each time, so the page shows the user as last stored locally.
        return MyPreferenceManager.getInstance(getActivity()).getUser();
    }

    private void findViews(View view) {
        username = view.findViewById(R.id.username_info);
        fullName = view.findViewById(R.id.full_name_info);
        userType = view.findViewById(R.id.user_type_info);
        level = view.findViewById(R.id.level_info);
        city = view.findViewById(R.id.city_info);
        cityContainer = view.findViewById(R.id.city_container);
        changePassword = view.findViewById(R.id.change_password);
    }
}
