/*
 * Shows a list of labelled on/off choices in a dialog and hands the edited choices back to a
 * caller. newInstance stores the label-to-flag map and a Field as Gson JSON in the arguments.
 * onCreate restores both and treats the dialog as single-choice when the field type equals the
 * SELECT code. onCreateView gives that same map to the adapter, so row taps change selectedItems
 * in place. The footer button then passes the map, with the index from showForSelection, to the
 * listener, and rows appear in the map's insertion order.
 */
package com.calbevio.stockclient.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calbevio.stockclient.app.custom.DynamicVending.DynamicVendingController;
import com.calbevio.stockclient.app.custom.NetworkUtils;
import com.calbevio.vend.ace.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

import services.web.myLibrary.library.webservices.Rest.Field;

public class MultiSelectDialog extends DialogFragment implements View.OnClickListener {
    private ListView listView;
    /**
     * The same map instance is held by the adapter, so its toggles write here and onClick reports
     * the map exactly as the user left it.
     */
    private LinkedHashMap<String, Boolean> selectedItems;
    private FieldChangeListener listener;
    /**
     * Index supplied by showForSelection and handed back unchanged with the result; it stays 0 if
     * only show() is called.
     */
    private int selectedIndex;
    /**
     * True when the field type is SELECT; the adapter's getView reads this field while its onClick
     * reads its own copy, and both come from the same test.
     */
    private boolean isSingleSelect;
    private Field field;

    /**
     * Gson writes the LinkedHashMap as a JSON object in iteration order and onCreate reads it back
     * into a LinkedHashMap, so the list keeps the caller's key order.
     */
    public static MultiSelectDialog newInstance(LinkedHashMap<String, Boolean> items, Field field) {
        MultiSelectDialog f = new MultiSelectDialog();
        Bundle b = new Bundle();
        Gson gson = new Gson();
        String itemList = gson.toJson(items);
        b.putString(BUNDLE_ITEM_LIST_KEY, itemList);
        String fieldAsString = gson.toJson(field);
        b.putString(BUNDLE_FIELD_KEY, fieldAsString);
        f.setArguments(b);
        return f;
    }

    /**
     * The listener and index live only in fields, not in the arguments, so a dialog the system
     * recreates has no listener and its button does nothing.
     */
    public void showForSelection(FragmentManager manager, String tag, FieldChangeListener listener, int index) {
        show(manager, tag);
        this.listener = listener;
        selectedIndex = index;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Without a listener the click is ignored and the dialog stays open.
        if (viewId ==  R.id.multi_select_button) {
            if (listener != null) {
                listener.onValuesSet(selectedItems, selectedIndex, field);
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            Bundle bundle = getArguments();
            String itemList = bundle.getString(BUNDLE_ITEM_LIST_KEY);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
            // LinkedHashMap<String, Boolean> rather than its default map type.
            Type type = new TypeToken<LinkedHashMap<String, Boolean>>(){}.getType();
            selectedItems = gson.fromJson(itemList, type);
            String fieldAsString = bundle.getString(BUNDLE_FIELD_KEY);
            field = gson.fromJson(fieldAsString, Field.class);
            // Any field type other than SELECT gives checkbox rows with independent choices.
            isSingleSelect = field.getFieldType() == DynamicVendingController.FieldType.SELECT.getCode();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Removes the title bar; window features have to be requested before content is set, which
        // DialogFragment does after this method returns.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_multi_select, null);
        listView = (ListView)v.findViewById(R.id.ll_multi_select);
        LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View footerButton = layoutInflater.inflate(R.layout.dialog_multi_select_button, null,  false);
        Button footerChooseButton= (Button) footerButton.findViewById(R.id.multi_select_button);
        footerChooseButton.playSoundEffect(SoundEffectConstants.CLICK);
        footerChooseButton.setOnClickListener(this);
        // The footer is added before setAdapter, which older ListView releases require; it sits
        // after the last row and is not counted by the adapter.
        listView.addFooterView(footerButton);
        // Needs field restored in onCreate, so the dialog has to be created through newInstance.
        boolean isSingleSelect = field.getFieldType() == DynamicVendingController.FieldType.SELECT.getCode();
        MultiSelectAdapter adapter = new MultiSelectAdapter(selectedItems, getActivity(), isSingleSelect);
        listView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int displayWidth = displayMetrics.widthPixels;
            try  {
                boolean isLargeScreen = NetworkUtils.isLargeScreen(getActivity());
                if (isLargeScreen) {
                    // On large screens the dialog is half the display width, e.g. 1200 px gives
                    // 600 px; otherwise it spans the width, and the height always wraps content. A
                    // missing dialog or window is caught below and only logged.
                    getDialog().getWindow().setLayout(displayWidth / 2, WindowManager.LayoutParams.WRAP_CONTENT);
                }
                else {
                    getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
            catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Renders one row per key and toggles the shared map on row taps; keys is a snapshot taken
     * once, and each row position indexes into it.
     */
    private class MultiSelectAdapter extends BaseAdapter implements View.OnClickListener {
        private LinkedHashMap<String, Boolean> selections;
        private String[] keys;
        private boolean singleSelection;
        private LayoutInflater inflater;

        public MultiSelectAdapter(LinkedHashMap<String, Boolean> data, Context context, boolean isSingleSelect) {
            this.selections = data;
            // The key array fixes row order; the adapter only ever puts keys that already exist,
            // so its length stays equal to getCount().
            this.keys = data.keySet().toArray(new String[data.size()]);
            this.inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            this.singleSelection = isSingleSelect;
        }

        private View getCheckBoxView(int position, View convertView, String value, boolean selected) {
            MultiSelectHolder holder;
            // A recycled row reuses the holder kept in its tag, but the views are still looked up
            // on each bind; the holder's position is refreshed so a tap hits the row's current
            // key.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.list_item_multi_select, null);
                holder = new MultiSelectHolder();
                convertView.setTag(holder);
            } else {
                holder = (MultiSelectHolder)convertView.getTag();
            }
            TextView text = convertView.findViewById(R.id.tv_list_item_multi_select);
            text.setText(value);
            holder.textView = text;
            CheckBox cb = (CheckBox)convertView.findViewById(R.id.cb_list_item_multi_select);
            cb.setChecked(selected);
            holder.checkBox = cb;
            holder.position = position;
            // The whole row takes the tap, not only the checkbox.
            convertView.setOnClickListener(this);
            return convertView;
        }

        private View getRadioView(int position, View convertView, String value, boolean selected) {
            SingleSelectHolder holder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.list_item_single_selection, null);
                holder = new SingleSelectHolder();
                convertView.setTag(holder);
            } else {
                holder = (SingleSelectHolder)convertView.getTag();
            }
            TextView text = (TextView)convertView.findViewById(R.id.tv_list_item_single_select);
            text.setText(value);
            holder.textView = text;
            RadioButton radioButton = (RadioButton)convertView.findViewById(R.id.rb_list_item_single_select);
            radioButton.setChecked(selected);
            holder.radioButton = radioButton;
            holder.position = position;
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public int getCount() {
            return selections.size();
        }

        @Override
        public Object getItem(int position) {
            return selections.get(keys[position]);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String value = keys[position];
            // Unboxes the stored flag, so every key needs a non-null value.
            boolean selected = selections.get(value);
            // SELECT fields use the radio layout and holder, others the checkbox ones; onClick
            // casts the row tag to the matching holder type.
            if (isSingleSelect) {
                convertView = getRadioView(position, convertView, value, selected);
            } else {
                convertView = getCheckBoxView(position, convertView, value, selected);
            }
            return convertView;
        }

        @Override
        public void onClick(View view) {
            boolean isSingle = singleSelection;
            Object holder = view.getTag();
            if (isSingle) {
                SingleSelectHolder rowHolder = (SingleSelectHolder) holder;
                // Single choice: the tapped key flips and every other key is set false. From
                // {A:true, B:false}, tapping B gives {A:false, B:true}; tapping B again leaves
                // nothing chosen.
                boolean current = !selections.get(keys[rowHolder.position]);
                selections.put(keys[rowHolder.position], current);
                for (String key : keys) {
                    if (!key.equals(keys[rowHolder.position])) {
                        selections.put(key, false);
                    }
                }
            }
            else {
                MultiSelectHolder rowHolder = (MultiSelectHolder) holder;
                // Multiple choice: only the tapped key flips, the others stay as they are.
                boolean current = !selections.get(keys[rowHolder.position]);
                selections.put(keys[rowHolder.position], current);
            }
            // Rows are rebuilt from the map, which updates the checked states on screen.
            notifyDataSetChanged();
        }
    }

    /**
     * Per-row cache kept in the row's tag; position ties the row view to an index in the adapter's
     * keys.
     */
    static class MultiSelectHolder {
        TextView textView;
        CheckBox checkBox;
        int position;
    }

    static class SingleSelectHolder {
        TextView textView;
        RadioButton radioButton;
        int position;
    }

    /**
     * Argument keys for the JSON item map and the JSON Field written by newInstance.
     */
    private static final String BUNDLE_ITEM_LIST_KEY = "BUNDLE_ITEM_LIST_KEY";
    private static final String BUNDLE_FIELD_KEY = "BUNDLE_FIELD_KEY";
}
