/*
 * Runs a multi-step vending flow described by a server script list, where the first script decides
 * whether input views are built or a print dialog is shown. For prompt scripts, buildFields turns
 * each field into a view keyed by its 1-based position. Values reported back through onValueSet
 * and onValuesSet land in fieldValues. An option button click validates them, files the map into
 * submittedValues and then tells the VendingCallback. The host steps through later scripts with
 * hasNextScript, getNextScriptType and showNextPrompt, and buildVendData replays every prompt
 * script against the submitted maps, in order, to build request data.
 */
package com.calbevio.stockclient.app.custom.DynamicVending;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calbevio.stockclient.app.fragments.FieldChangeListener;
import com.calbevio.stockclient.app.fragments.MultiSelectDialog;
import com.calbevio.stockclient.app.fragments.ProductPrintDialog;
import com.calbevio.stockclient.app.fragments.ResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import services.web.myLibrary.library.util.SharedPrefsUtils;
import services.web.myLibrary.library.webservices.Rest.Field;
import services.web.myLibrary.library.webservices.Rest.Script;
import services.web.myLibrary.library.webservices.Rest.Validation;
import services.web.myLibrary.library.webservices.Rest.VendScriptDatum;
import services.web.myLibrary.library.webservices.Rest.VendScriptResult;

public class DynamicVendingController implements FieldChangeListener, View.OnClickListener {

    public static String TAG = DynamicVendingController.class.getSimpleName();
    private VendScriptResult scriptResult;
    private List<String> options; //buttonText:callbackValue
    /**
     * Views of the current prompt in display order, field views first and the option button bar
     * last; buildFields clears and refills this same list, so a list obtained from getViews
     * changes with it.
     */
    private List<View> views;
    private Activity activity;
    private int scriptIndex; //zero based
    /**
     * Sent as the script id of every datum from buildVendData; the constructor sets it to 0 and
     * nothing else assigns it.
     */
    private int scriptId;
    private VendingCallback callback;
    /**
     * Entries for the screen being shown, keyed by field position; buildFields swaps in a new map
     * rather than clearing, because submittedValues keeps the previous one.
     */
    private Map<Integer, FieldEntry> fieldValues;
    /**
     * One map per successfully submitted prompt, in submission order; buildVendData pairs the nth
     * map with the nth PROMPT script.
     */
    private List<Map<Integer, FieldEntry>> submittedValues;
    /**
     * Next 1-based field key while buildFields runs.
     */
    private int fieldCounter;
    /**
     * Used only after the print dialog opens, to cancel the host after a short delay.
     */
    private ResultListener hostFragment;

    public DynamicVendingController(Activity activity, VendScriptResult result, VendingCallback callback, int sessionId, ResultListener hostFragment) {
        this.activity = activity;
        this.scriptResult = result;
        this.hostFragment = hostFragment;
        this.fieldValues = new HashMap<>();
        this.submittedValues = new ArrayList<>();
        this.scriptIndex = 0;
        this.scriptId = 0;
        this.views = new ArrayList<>();
        this.callback = callback;
        List<Script> scriptData = result.getScript();

        // The flow always starts at the first script, so an empty script list throws
        // IndexOutOfBoundsException here.
        Script currentScript = scriptData.get(scriptIndex);
        // Codes map to constants by position, code 2 to values()[1] which is PROMPT; a code
        // outside 1 to 6 throws ArrayIndexOutOfBoundsException.
        ScriptType type = ScriptType.values()[currentScript.getFuncType() - 1];


        // The script's option strings become the button bar that buildFields adds.
        options = currentScript.getData();
        switch (type) {
            case PROMPT:
                buildFields(activity, currentScript);
                // Views are pushed to the host only on this first build; showNextPrompt returns
                // them to the caller instead.
                if (callback != null) {
                    callback.onViewsReady(views);
                }

                break;

            case PRINT:

                // A PRINT script needs a following script whose first data item becomes the
                // push-settle value, so the list must hold at least two scripts here.
                Script nextScript = scriptData.get(scriptIndex + 1);
                showPinAndSettle(currentScript, nextScript, activity, sessionId);

                break;
            // These types build nothing at the start, so getViews stays empty.
            case STOP:

                break;
            case NEXT_SCRIPT:

                break;
            case ENCODE:

                break;
            case PUSH_SETTLE:

                break;
        }


    }


    /**
     * Each option has the form "buttonText:callbackValue". Text after a second colon is dropped,
     * and an option with no colon has an empty callback part.
     */
    private void addOptionButtons(Activity activity) {
        // Null options give a screen with no button bar, so nothing on it can reach onClick.
        if (options == null) {
            return;
        }

        List<Button> buttons = new ArrayList<>();


        for (String option : options) {
            String[] temp = option.split(":");
            String buttonText = temp[0];
            String callBackData = temp.length > 1 ? temp[1] : "";

            Button button = new Button(activity);
            button.setText(buttonText);
            // The tag carries the callback part to onClick, where "0" cancels and any other value
            // submits.
            button.setTag(callBackData);
            button.setOnClickListener(this);
            buttons.add(button);


        }
        // All buttons go into one bar appended after the field views.
        View view = VendingViewFactory.createButtonBar(buttons, activity);
        this.views.add(view);
    }

    private void buildFields(final Activity activity, Script currentScript) {
        // Field keys are 1-based positions among all fields, as buildVendData reads them, so
        // skipped types consume a key too.
        fieldCounter = 1;
        // Clearing in place keeps the list instance that callers already hold.
        views.clear();
        // A fresh map, since the previous one may now be stored in submittedValues.
        fieldValues = new HashMap<>();
        List<Field> fields = currentScript.getFields();
        for (final Field field : fields) {
            // Same position lookup as ScriptType, so code 9 gives values()[8], MONETARY_AMOUNT,
            // and a code above 11 throws.
            FieldType fieldType = FieldType.values()[field.getFieldType() - 1];
            View view = null;
            switch (fieldType) {
                case MONETARY_AMOUNT:
                    view = VendingViewFactory.createMonetaryField(field, fieldCounter, activity, this);
                    break;
                case TEXT:
                    view = VendingViewFactory.createTextField(field, fieldCounter, activity, this);
                    break;

                case MSISDN:
                    view = VendingViewFactory.createMsisdnField(field, fieldCounter, activity, this);
                    break;

                // Read-only fields get the same text view as TEXT.
                case READONLY:
                    view = VendingViewFactory.createTextField(field, fieldCounter, activity, this);
                    break;


                case MULTI_SELECT:
                    final List<String> arList2 = field.getData();
                    View.OnClickListener onClickM = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The clicked view's id serves as the field key, so it has to match
                            // the tag that validateFields and onValuesSet compare against.
                            int tag = v.getId();

                            showSelectionDialog(tag, field, arList2);
                        }
                    };

                    view = VendingViewFactory.createSelectField(field, fieldCounter, onClickM, activity);

                    break;
                // CARD, HIDDEN and unlisted types such as SYSTEM_DATA get no view but consume a
                // key.
                case CARD:
                    fieldCounter++;
                    continue;
                case SELECT:
                    final List<String> arList = field.getData();

                    View.OnClickListener onClickS = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int tag = v.getId();

                            showSelectionDialog(tag, field, arList);
                        }
                    };


                    view = VendingViewFactory.createSelectField(field, fieldCounter, onClickS, activity);

                    break;

                case DATE: {

                    view = VendingViewFactory.createDateField(field, fieldCounter, activity, this);

                }
                break;
                case HIDDEN:
                    fieldCounter++;
                    continue;
                case INTEGER: {
                    view = VendingViewFactory.createTextField(field, fieldCounter, activity, this);

                }
                break;
                default:
                    // no view for this field type
                    fieldCounter++;
                    continue;
            }
            // With fields TEXT, HIDDEN, SELECT the list ends up as the text view (key 1), the
            // select view (key 3), then the button bar.
            this.views.add(view);
            this.fieldCounter++;
        }

        // The bar is rebuilt from the options of the script now shown.
        addOptionButtons(activity);
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null; v must be a
     * ViewGroup or the cast throws ClassCastException.
     */
    private EditText findEditText(View v) {
        EditText editText = null;
        ViewGroup vg = (ViewGroup) v;
        for (int a = 0; a < vg.getChildCount(); a++) {
            View child = vg.getChildAt(a);
            if (child instanceof EditText) {
                editText = (EditText) child;
                break;
            } else if (child instanceof ViewGroup) {
                editText = findEditText(child);
                if (editText != null) {
                    break;
                }
            }
        }
        return editText;
    }

    /**
     * Reopening a field passes its stored selection map, so earlier choices start checked; the
     * first time, every item of the field data starts unselected, in data order. This controller
     * and the tag are handed to the dialog as its listener.
     */
    private void showSelectionDialog(int tag, Field field, List<String> arList) {
        LinkedHashMap<String, Boolean> itemMap = new LinkedHashMap<>();
        if (fieldValues.containsKey(tag)) {
            FieldEntry entry = fieldValues.get(tag);
            itemMap = entry.getSelections();
        } else {
            for (String item : arList) {
                itemMap.put(item, false);
            }
        }

        MultiSelectDialog msd = MultiSelectDialog.newInstance(itemMap, field);
        msd.showForSelection(activity.getFragmentManager(), MultiSelectDialog.class.getSimpleName(), this, tag);
    }

    /**
     * Expects the icon to be the sibling right after the EditText in the same parent; validated
     * clears the error and shows the icon, otherwise the error is set and the icon hidden. Views
     * without an EditText are left as they are.
     */
    private void showFieldError(View v, String error, boolean validated) {
        EditText et = findEditText(v);
        if (et == null) {
            return;
        }
        ViewGroup vg = (ViewGroup) et.getParent();
        int index = vg.indexOfChild(et);
        ImageView imageView = (ImageView) vg.getChildAt(index + 1);
        if (validated) {
            et.setError(null);
            imageView.setVisibility(View.VISIBLE);
        } else {
            et.setError(error);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks each tagged view through showFieldError. Fields with server validations must fully
     * match every regex, showing only the first failing rule's message; others need a selected
     * item (SELECT, MULTI_SELECT) or a non-empty value. A view whose key has no entry fails and
     * ends the loop, leaving later views unchecked.
     */
    private boolean validateFields() {
        boolean result = true;

        for (int k = 0; k < views.size(); k++) {
            final View view = views.get(k);
            // Views without a tag carry no field key and are skipped.
            if (view.getTag() == null) {
                continue;
            }
            int tag = (int) view.getTag();


            if (fieldValues.containsKey(tag)) {
                FieldEntry entry = fieldValues.get(tag);


                Field field = entry.getField();

                List<Validation> validations = field.getValidation();

                String value = entry.getValue();

                if (validations != null && validations.size() > 0) { // check server validations
                    for (Validation v : field.getValidation()) {
                        String regexParameter = v.getParameters();
                        // matches() requires the whole value to fit, so a pattern of \d+ accepts
                        // 123 but rejects 12a.
                        Pattern p = Pattern.compile(regexParameter);
                        if (!(p.matcher(value).matches())) {

                            String validationMessage = v.getErrorMessage();
                            if (TextUtils.isEmpty(validationMessage)) {
                                validationMessage = "Validation failed for this field!";
                            }

                            showFieldError(view, validationMessage, false);
                            result = false;
                            // Stops at the first failing rule; passing every rule leaves the
                            // field's marks unchanged.
                            break;
                        }
                    }
                } else { //ensure values
                    //Ensure values for selection fields
                    if (field.getFieldType() == FieldType.SELECT.getCode() || field.getFieldType() == FieldType.MULTI_SELECT.getCode()) {
                        LinkedHashMap<String, Boolean> selections = entry.getSelections();
                        boolean hasSelection = false;
                        if (selections != null && selections.size() > 0) {
                            for (Map.Entry<String, Boolean> selection : selections.entrySet()) {
                                Boolean isSelected = selection.getValue();
                                if (isSelected) {
                                    hasSelection = true;
                                    break;
                                }
                            }

                        }

                        if (!hasSelection) {
                            showFieldError(view, "", false);
                            result = false;
                            continue;
                        } else {
                            showFieldError(view, "", true);
                        }
                    } else if (!TextUtils.isEmpty(value)) {
                        showFieldError(view, "", true);
                    } else {
                        showFieldError(view, "", false);
                        result = false;
                    }
                }
            } else {
                result = false;
                showFieldError(view, "", false);
                break;
            }
        }

        return result;
    }

    /**
     * Each report replaces the whole entry for the key, so only the latest value survives and no
     * selections are kept.
     */
    @Override
    public void onValueSet(String value, int tag, Field field) {
        FieldEntry fieldEntry = new FieldEntry();
        fieldEntry.setValue(value);
        fieldEntry.setField(field);
        fieldValues.put(tag, fieldEntry);


    }


    /**
     * Stores the dialog's selections for the key, then shows them in the field: the first
     * RelativeLayout inside the tagged view must hold the EditText at index 0 and the icon at
     * index 1.
     */
    @Override
    public void onValuesSet(LinkedHashMap<String, Boolean> itemMap, int tag, Field field) {
        Log.d(TAG, "onMultiSelection itemMap values - " + itemMap.values());

        FieldEntry fieldEntry = new FieldEntry();
        fieldEntry.setField(field);
        fieldEntry.setSelections(itemMap);
        fieldValues.put(tag, fieldEntry);


        for (View view : this.views) {
            if ((view.getTag() != null) && (int) view.getTag() == tag) {
                ViewGroup vg = (ViewGroup) view;

                //found right container
                for (int a = 0; a < vg.getChildCount(); a++) {
                    View child = vg.getChildAt(a);
                    if (child instanceof RelativeLayout) {
                        RelativeLayout rl = (RelativeLayout) child;
                        EditText et = (EditText) rl.getChildAt(0);

                        StringBuilder tokens = new StringBuilder();

                        for (Map.Entry<String, Boolean> selection : itemMap.entrySet()) {
                            String item = selection.getKey();
                            Boolean isSelected = selection.getValue();
                            if (isSelected) {
                                // Items join in map order; with A and B chosen the builder holds
                                // "A , B , " (8 chars), and cutting 2 leaves "A , B " with a
                                // trailing space.
                                tokens.append(item).append(" , ");
                            }
                        }

                        String display = tokens.toString();

                        if (display.length() > 2) {
                            display = display.substring(0, display.length() - 2);
                        }

                        et.setText(display);

                        ImageView imageView = (ImageView) rl.getChildAt(1);
                        // An empty display hides the icon but keeps any error already shown.
                        if (!TextUtils.isEmpty(display)) {
                            imageView.setVisibility(View.VISIBLE);
                            et.setError(null);
                        } else {
                            imageView.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }
        }

    }


    /**
     * Builds one VendScriptDatum per PROMPT script in the whole list, with funcIndex as that
     * script's position among all scripts, so indices skip where other types sit. Each field
     * becomes a new Field with only its type code and data; CARD fields are dropped. The nth
     * prompt reads the nth submitted map, so every prompt must have been submitted first or get
     * throws IndexOutOfBoundsException.
     */
    public List<VendScriptDatum> buildVendData() {
        List<VendScriptDatum> vendScriptData = new ArrayList<>();

        List<Script> scripts = this.scriptResult.getScript();
        int prompt = 0;
        for (int a = 0; a < scripts.size(); a++) {
            Script script = scripts.get(a);


            VendScriptDatum vsd = new VendScriptDatum();

            vsd.setScriptId(this.scriptId);
            vsd.setFuncIndex(a);

            if (script.getFuncType() == ScriptType.PROMPT.getCode()) {
                // submittedValues holds one entry per submitted prompt, in script order.
                Map<Integer, FieldEntry> screenValues = this.submittedValues.get(prompt++);
                //build server request for prompts only

                List<Field> fields = script.getFields();

                List<Field> newFields = new ArrayList<>();


                int b = 0;
                // With fields HIDDEN, TEXT the pass at b=0 reads key 1, which HIDDEN ignores, and
                // the pass at b=1 reads key 2 for the text.
                while (b < fields.size()) {
                    Field field = fields.get(b);

                    FieldType fieldType = FieldType.values()[field.getFieldType() - 1];
                    FieldEntry fieldEntry = new FieldEntry();
                    try {
                        // ++b both advances the loop and turns the 0-based position into the
                        // 1-based key used by buildFields; doing it before the switch lets CARD's
                        // continue move on instead of looping forever.
                        fieldEntry = screenValues.get(++b);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    Field newField = new Field();

                    switch (fieldType) {
                        case MONETARY_AMOUNT:
                            String vendedValue = fieldEntry.getValue();
                            // Data goes out as the server's first data item followed by the
                            // entered amount.
                            String productValue = field.getData().get(0);
                            newField.setFieldType(FieldType.MONETARY_AMOUNT.getCode());
                            List<String> monetaryData = Arrays.asList(productValue, vendedValue);
                            newField.setData(monetaryData);

                            break;
                        case TEXT:
                            String text = fieldEntry.getValue();
                            newField.setFieldType(FieldType.TEXT.getCode());
                            List<String> tData = Arrays.asList(text);
                            newField.setData(tData);
                            break;

                        case MSISDN:
                            String mValue = fieldEntry.getValue();
                            newField.setFieldType(FieldType.MSISDN.getCode());
                            List<String> moData = Arrays.asList(mValue);
                            newField.setData(moData);
                            break;

                        case READONLY:
                            String roValue = fieldEntry.getValue();
                            newField.setFieldType(FieldType.READONLY.getCode());
                            List<String> roData = Arrays.asList(roValue);
                            newField.setData(roData);
                            break;

                        case SYSTEM_DATA:
                            // Filled from the stored login name, so this type reads no entry.
                            String value = SharedPrefsUtils.getStringPreference(activity, "LAST_USER_LOGIN_NAME");
                            newField.setFieldType(FieldType.SYSTEM_DATA.getCode());
                            List<String> sysData = Arrays.asList(value);
                            newField.setData(sysData);

                            break;
                        case MULTI_SELECT:
                            LinkedHashMap<String, Boolean> sMulti = fieldEntry.getSelections();
                            List<String> selections2 = new ArrayList<>();
                            for (Map.Entry<String, Boolean> entry : sMulti.entrySet()) {
                                Boolean bo = entry.getValue();
                                if (bo) {
                                    String key = entry.getKey();
                                    selections2.add(key);
                                }
                            }
                            newField.setFieldType(FieldType.MULTI_SELECT.getCode());
                            newField.setData(selections2);

                            break;
                        case SELECT:
                            LinkedHashMap<String, Boolean> s = fieldEntry.getSelections();
                            List<String> selections = new ArrayList<>();
                            for (Map.Entry<String, Boolean> entry : s.entrySet()) {

                                Boolean bo = entry.getValue();
                                if (bo) {
                                    String key = entry.getKey();
                                    selections.add(key);
                                    // Only the first selected key is sent even if more items are
                                    // true.
                                    break;
                                }
                            }

                            newField.setFieldType(FieldType.SELECT.getCode());
                            newField.setData(selections);
                            break;

                        case DATE: {
                            String value2 = fieldEntry.getValue();
                            newField.setFieldType(FieldType.DATE.getCode());
                            List<String> valueList2 = Arrays.asList(value2);
                            newField.setData(valueList2);
                        }
                        break;
                        // Hidden fields resend their own server data and read no entry.
                        case HIDDEN:

                            newField.setFieldType(FieldType.HIDDEN.getCode());
                            List<String> valueList = field.getData();
                            newField.setData(valueList);

                            break;
                        case CARD:

                            // continue skips adding newField, so CARD fields are absent from the
                            // request.
                            continue;

                        case INTEGER: {
                            String value2 = fieldEntry.getValue();
                            newField.setFieldType(FieldType.INTEGER.getCode());
                            List<String> valueList2 = Arrays.asList(value2);
                            newField.setData(valueList2);
                        }
                        break;
                    }
                    newFields.add(newField);
                }

                vsd.setFields(newFields);


                vendScriptData.add(vsd);
            }


        }


        return vendScriptData;
    }


    public List<View> getViews() {
        return views;
    }

    /**
     * Returns the type after the current script, or NEXT_SCRIPT when none is left; with 3 scripts
     * and scriptIndex 2, size 3 is not above 3, so NEXT_SCRIPT.
     */
    public ScriptType getNextScriptType() {
        int nextScriptType = ScriptType.NEXT_SCRIPT.getCode();
        if (this.scriptResult.getScript().size() > this.scriptIndex + 1) {
            nextScriptType = this.scriptResult.getScript().get(this.scriptIndex + 1).getFuncType();
        }
        return ScriptType.values()[nextScriptType - 1];
    }

    public Script getNextScript() {
        Script nextScript = null;
        if (this.scriptResult.getScript().size() > this.scriptIndex + 1) {
            nextScript = this.scriptResult.getScript().get(this.scriptIndex + 1);
        }
        return nextScript;
    }

    /**
     * Advances and rebuilds fields and buttons from the next script whatever its type, with no
     * bounds check, so callers check hasNextScript first; onViewsReady is not called here.
     */
    public List<View> showNextPrompt(Activity activity) {
        this.scriptIndex++;
        Script nextScript = this.scriptResult.getScript().get(this.scriptIndex);
        options = nextScript.getData();
        buildFields(activity, nextScript);
        return getViews();
    }

    /**
     * Looks two scripts ahead, returning null when the list is too short.
     */
    public Script getScriptAfterNext() {
        Script nextScript = null;
        if (this.scriptResult.getScript().size() > this.scriptIndex + 2) {
            nextScript = this.scriptResult.getScript().get(this.scriptIndex + 2);
        }
        return nextScript;
    }

    public boolean hasNextScript() {
        return this.scriptResult.getScript().size() > this.scriptIndex + 1;
    }

    /**
     * A "0" tag cancels without validation. Any other tag submits only if validation passes and a
     * callback is set, appending the current map to submittedValues before onOptionSelected so it
     * is in place while the host reacts; each such click adds one map, which buildVendData counts
     * as one prompt.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof Button) {
            Button button = (Button) v;
            String tag = (String) button.getTag();
            if (tag.equals("0")) {
                if (callback != null) {
                    callback.onCancel();
                }
            } else if (validateFields()) {
                if (callback != null) {
                    this.submittedValues.add(fieldValues);

                    callback.onOptionSelected(tag);
                }
            }

        }
    }

    /**
     * Passes the first data item of the pin and settle scripts plus the session id to a
     * ProductPrintDialog whose completion callback does nothing, then calls the host's onCancel
     * 500 ms later on the calling thread's looper.
     */
    public void showPinAndSettle(Script pinScript, Script settleScript, Activity activity, int sessionId) {

        Bundle ar = new Bundle();
        ar.putString("BUNDLE_KEY_PIN", pinScript.getData().get(0));
        ar.putString("BUNDLE_KEY_PUSH_SETTLE", settleScript.getData().get(0));
        ar.putInt("BUNDLE_KEY_SESSION_ID", sessionId);
        ProductPrintDialog productPrintDialog = new ProductPrintDialog();
        productPrintDialog.setArguments(ar);

        ProductPrintDialog.SendCallback spc = new ProductPrintDialog.SendCallback() {
            @Override
            public void onSendComplete() {
            }
        };
        productPrintDialog.showForResult(activity.getFragmentManager(), ProductPrintDialog.class.getSimpleName(), spc);

        if (hostFragment != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hostFragment.onCancel();
                }
            }, 500);

        }
    }

    /**
     * Codes equal declaration position plus one and lookups use values()[code - 1], so reordering
     * or inserting constants changes how every server code is read.
     */
    public enum FieldType {
        READONLY(1),
        INTEGER(2),
        TEXT(3),
        DATE(4),
        SELECT(5),
        CARD(6),
        HIDDEN(7),
        MULTI_SELECT(8),
        MONETARY_AMOUNT(9),
        SYSTEM_DATA(10),
        MSISDN(11);

        private int code;

        private FieldType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Same position rule as FieldType: STOP, code 1, is values()[0].
     */
    public enum ScriptType {
        STOP(1),
        PROMPT(2),
        PRINT(3),
        ENCODE(4),
        PUSH_SETTLE(5),
        NEXT_SCRIPT(6);

        private int code;

        private ScriptType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

}
