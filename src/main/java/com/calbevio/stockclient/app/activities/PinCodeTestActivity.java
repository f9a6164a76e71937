package com.calbevio.stockclient.app.activities;

import static com.galbeto.pincode.KeypadType.NUMBER;

import android.os.Bundle;

import com.calbevio.vend.ace.R;
import com.galbeto.pincode.LockView;

/**
 * Screen that closes itself once the lock view reports the entered text through onPasswordCorrect.
 */
public class PinCodeTestActivity extends BaseActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_pin_code);


        LockView lockView = (LockView) findViewById(R.id.lockView);
        lockView.setKeypadType(NUMBER, false);
        // The expected PIN is fixed here and is not loaded from stored user data.
        lockView.setCorrectPassword("0000");
        lockView.setTitle("Enter Pin");
        lockView.setOnPasswordInputListener(new LockView.OnPasswordInputListener() {
            @Override
            public void onPasswordChanged(String text) {
            }

            @Override
            public void onPasswordCorrect(String text) {
                // Any text passed to onPasswordCorrect finishes this screen; the other two do nothing.
                PinCodeTestActivity.this.finish();
            }

            @Override
            public void onPasswordWrong(String text) {
            }
        });
    }
}
