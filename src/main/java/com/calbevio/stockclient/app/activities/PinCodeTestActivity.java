package com.calbevio.stockclient.app.activities;

import static com.galbeto.pincode.b_2.NUMBER;

import android.os.Bundle;

import com.calbevio.vend.ace.R;
import com.galbeto.pincode.LockView;

/**
 * Screen that closes itself once the lock view reports the entered text through b.
 */
public class PinCodeTestActivity extends BaseActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_pin_code);


        LockView lockView = (LockView) findViewById(R.id.lockView);
        lockView.i(NUMBER, false);
        // The expected PIN is fixed here and is not loaded from stored user data.
        lockView.setCorrectPassword("0000");
        lockView.setTitle("Enter Pin");
        lockView.setOnPasswordInputListener(new LockView.d_2() {
            @Override
            public void a(String text) {
            }

            @Override
            public void b(String text) {
                // Any text passed to b finishes this screen; a and c do nothing.
                PinCodeTestActivity.this.finish();
            }

            @Override
            public void c(String text) {
            }
        });
    }
}
