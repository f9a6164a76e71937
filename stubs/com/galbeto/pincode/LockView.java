/*
 * Stand-in for the PIN keypad module's LockView (the module is not served by any registry): a
 * four-digit number pad built in code, with a title, an entry indicator, a left button and a delete
 * key. It reports each change of the entry, and a complete entry as correct or wrong.
 */
package com.galbeto.pincode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LockView extends LinearLayout {
    private static final int PIN_LENGTH = 4;

    /** Told of the entry: changed, complete and correct (or any after acceptAnyPassword()), complete and wrong. */
    public interface OnPasswordInputListener {
        void onPasswordChanged(String text);

        void onPasswordCorrect(String text);

        void onPasswordWrong(String text);
    }

    /** Told when the left button is pressed. */
    public interface OnLeftButtonClickListener {
        void onLeftButtonClick();
    }

    private final TextView titleView;
    private final TextView indicatorView;
    private final Button leftButton;
    private final StringBuilder entry = new StringBuilder();
    private boolean showDigits;
    private boolean acceptAny;
    private String correctPassword;
    private OnPasswordInputListener passwordListener;
    private OnLeftButtonClickListener leftButtonListener;

    public LockView(Context context) {
        this(context, null);
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = addText(IdResources.title, 20);
        indicatorView = addText(IdResources.indicator, 28);
        LinearLayout row = null;
        for (int d = 1; d <= 9; d++) {
            if (d % 3 == 1) {
                row = addRow();
            }
            addDigitKey(row, d);
        }
        row = addRow();
        leftButton = addKey(row, IdResources.left_button, "Forgot PIN");
        leftButton.setVisibility(INVISIBLE);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftButtonListener != null) {
                    leftButtonListener.onLeftButtonClick();
                }
            }
        });
        addDigitKey(row, 0);
        addKey(row, IdResources.right_button, "Del").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entry.length() > 0) {
                    entry.setLength(entry.length() - 1);
                    entryChanged();
                }
            }
        });
        updateIndicator();
    }

    /**
     * Sets the keypad's input type (NUMBER, the only one, is the digit pad built above) and whether
     * the indicator shows the digits instead of dots.
     */
    public void setKeypadType(KeypadType type, boolean showDigits) {
        this.showDigits = showDigits;
        updateIndicator();
    }

    /** Accepts any complete entry (for choosing a new PIN): it is reported through onPasswordCorrect. */
    public void acceptAnyPassword() {
        acceptAny = true;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCorrectPassword(String password) {
        correctPassword = password;
    }

    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        passwordListener = listener;
    }

    /** The left button shows once someone listens to it. */
    public void setOnLeftButtonClickListener(OnLeftButtonClickListener listener) {
        leftButtonListener = listener;
        leftButton.setVisibility(listener != null ? VISIBLE : INVISIBLE);
    }

    private void digitPressed(int digit) {
        // A digit after a complete entry starts a new one.
        if (entry.length() >= PIN_LENGTH) {
            entry.setLength(0);
        }
        entry.append(digit);
        entryChanged();
        if (entry.length() < PIN_LENGTH) {
            return;
        }
        String text = entry.toString();
        if (acceptAny || text.equals(correctPassword)) {
            if (passwordListener != null) {
                passwordListener.onPasswordCorrect(text);
            }
        } else {
            // A wrong entry is cleared for the next try.
            entry.setLength(0);
            updateIndicator();
            if (passwordListener != null) {
                passwordListener.onPasswordWrong(text);
            }
        }
    }

    private void entryChanged() {
        updateIndicator();
        if (passwordListener != null) {
            passwordListener.onPasswordChanged(entry.toString());
        }
    }

    private void updateIndicator() {
        StringBuilder marks = new StringBuilder();
        for (int n = 0; n < PIN_LENGTH; n++) {
            if (n > 0) {
                marks.append(' ');
            }
            if (n >= entry.length()) {
                marks.append('\u25CB');
            } else {
                marks.append(showDigits ? entry.charAt(n) : '\u25CF');
            }
        }
        indicatorView.setText(marks);
    }

    private TextView addText(int id, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setId(id);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private Button addKey(LinearLayout row, int id, String label) {
        Button key = new Button(getContext());
        key.setId(id);
        key.setText(label);
        key.setAllCaps(false);
        row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return key;
    }

    private void addDigitKey(LinearLayout row, final int digit) {
        Button key = addKey(row, IdResources.button_0 + digit, String.valueOf(digit));
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                digitPressed(digit);
            }
        });
    }
}
