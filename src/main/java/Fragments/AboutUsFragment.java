/*
 * Shows the about-us text by loading a string resource, parsing it as HTML and placing the styled
 * result in a single text view once the layout is inflated. The parse call depends on the platform
 * version.
 */
package Fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import one.hrf.hewreferge.R;

public class AboutUsFragment extends Fragment {

    private TextView aboutUsShow;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aboutUsShow = view.findViewById(R.id.about_us_show);

        // The two-argument fromHtml overload exists only from API 24 on; compact mode separates
        // block elements with single line breaks. Older devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            aboutUsShow.setText(Html.fromHtml(getString(R.string.about_us_description),Html.FROM_HTML_MODE_COMPACT));
        } else {
            aboutUsShow.setText(Html.fromHtml(getString(R.string.about_us_description)));
        }

    }

}
