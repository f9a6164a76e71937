package com.calbevio.stockclient.app.fragments.printersetup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.calbevio.stockclient.app.custom.ShadyButton;
import com.calbevio.stockclient.app.fragments.BaseFragment;
import com.calbevio.vend.ace.R;

/**
 * Settings tab that creates a local user from a username and a four-digit PIN, the same way
 * CreateUserActivity and CreatePinActivity do on first run.
 */
public class UserSetupFragment extends BaseFragment {
    private EditText usernameField, pinField;

    private void createUser() {
        String username = usernameField.getText().toString();
        String pin = pinField.getText().toString();
        // The same checks as the first-run screens: a name that is not empty and four PIN digits.
        if (TextUtils.isEmpty(username)) {
            showToast(getActivity(), getString(R.string.userNameEmpty));
        } else if (!pin.matches("\\d{4}")) {
            showToast(getActivity(), getString(R.string.pin_create_choose_4_digit_pin));
        } else if (controller.addNewUser(getActivity(), username, pin)) {
            usernameField.setText("");
            pinField.setText("");
            showToast(getActivity(), getString(R.string.user_created));
        } else {
            showToast(getActivity(), getString(R.string.pin_create_error));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_setup, null);
        usernameField = v.findViewById(R.id.user_setup_name);
        pinField = v.findViewById(R.id.user_setup_pin);
        Button createButton = (ShadyButton) v.findViewById(R.id.user_setup_create);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createUser();
            }
        });
        return v;
    }
}
