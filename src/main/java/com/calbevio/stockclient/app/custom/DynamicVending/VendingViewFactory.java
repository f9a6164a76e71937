package com.calbevio.stockclient.app.custom.DynamicVending;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calbevio.stockclient.app.fragments.FieldChangeListener;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import services.web.myLibrary.library.webservices.Rest.Field;

/**
 * Builds the views of a dynamic vend prompt. Every field view is a container tagged with its
 * field key (an Integer) that holds a RelativeLayout with the EditText at index 0 and its "valid"
 * tick ImageView at index 1, which is how DynamicVendingController finds, marks and fills them.
 * Data item 0 of a field, when present, is its hint (or, for READONLY, its value).
 */
public class VendingViewFactory {

    /**
     * Buttons side by side with equal widths. The bar has no tag, so validation skips it.
     */
    public static View createButtonBar(List<Button> buttons, Activity activity) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        for (Button button : buttons) {
            bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        return bar;
    }

    public static View createTextField(Field field, int tag, Activity activity, FieldChangeListener listener) {
        int fieldType = field.getFieldType();
        if (fieldType == DynamicVendingController.FieldType.READONLY.getCode()) {
            View view = createField(field, tag, activity, null, InputType.TYPE_NULL);
            EditText editText = editTextOf(view);
            String value = firstData(field);
            editText.setHint(null);
            editText.setText(value);
            editText.setFocusable(false);
            // Nobody types here, so the preset value is reported at once.
            listener.onValueSet(value, tag, field);
            return view;
        }
        int inputType = fieldType == DynamicVendingController.FieldType.INTEGER.getCode()
                ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT;
        return createField(field, tag, activity, listener, inputType);
    }

    public static View createMonetaryField(Field field, int tag, Activity activity, FieldChangeListener listener) {
        return createField(field, tag, activity, listener, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public static View createMsisdnField(Field field, int tag, Activity activity, FieldChangeListener listener) {
        return createField(field, tag, activity, listener, InputType.TYPE_CLASS_PHONE);
    }

    /**
     * The field is not typed into: a click opens the date picker, and the picked date is reported
     * as yyyy-MM-dd.
     */
    public static View createDateField(final Field field, final int tag, final Activity activity, final FieldChangeListener listener) {
        View view = createField(field, tag, activity, listener, InputType.TYPE_NULL);
        final EditText editText = editTextOf(view);
        editText.setFocusable(false);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        editText.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        return view;
    }

    /**
     * The field is not typed into: its id is the field key, and a click runs the given listener,
     * which opens the selection dialog. The chosen items are written back by the controller.
     */
    public static View createSelectField(Field field, int tag, View.OnClickListener onClick, Activity activity) {
        View view = createField(field, tag, activity, null, InputType.TYPE_NULL);
        EditText editText = editTextOf(view);
        editText.setHint(null);
        editText.setFocusable(false);
        editText.setId(tag);
        editText.setOnClickListener(onClick);
        return view;
    }

    private static String firstData(Field field) {
        List<String> data = field.getData();
        return (data == null || data.isEmpty()) ? "" : data.get(0);
    }

    private static EditText editTextOf(View container) {
        return (EditText) ((RelativeLayout) ((LinearLayout) container).getChildAt(0)).getChildAt(0);
    }

    /**
     * A listener, when given, hears every change of the text.
     */
    private static View createField(final Field field, final int tag, Activity activity, final FieldChangeListener listener, int inputType) {
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setTag(Integer.valueOf(tag));

        RelativeLayout row = new RelativeLayout(activity);
        EditText editText = new EditText(activity);
        editText.setInputType(inputType);
        editText.setHint(firstData(field));
        ImageView tick = new ImageView(activity);
        tick.setImageResource(android.R.drawable.checkbox_on_background);
        tick.setVisibility(View.GONE);

        RelativeLayout.LayoutParams tickParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tickParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tickParams.addRule(RelativeLayout.CENTER_VERTICAL);
        row.addView(editText, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        row.addView(tick, tickParams);
        container.addView(row);

        if (listener != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    listener.onValueSet(s.toString(), tag, field);
                }
            });
        }
        return container;
    }
}
