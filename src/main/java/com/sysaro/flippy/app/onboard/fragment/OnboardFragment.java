/*
 * Inflates the onboarding slide layout and fills its title and message views from the fragment's
 * arguments.
 */
package com.sysaro.flippy.app.onboard.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysaro.flippy.app.R;

/**
 * One intro slide: shows the "title" and "message" string arguments.
 */
public class OnboardFragment extends Fragment {

    /**
     * The empty public constructor lets the framework recreate the fragment, so content must come
     * in through the arguments, which survive that.
     */
    public OnboardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboard, container, false);

        TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        TextView textViewMessage = (TextView) view.findViewById(R.id.textViewMessage);

        Bundle bundle = getArguments();
        // Without arguments, the layout's own texts stay as they are.
        if (bundle != null) {
            textViewTitle.setText(bundle.getString("title"));
            textViewMessage.setText(bundle.getString("message"));
        }
        return view;
    }
}
