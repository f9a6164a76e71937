/*
 * Dialog that lists the usernames passed in its arguments; picking one reports it to the host
 * through UsernameSelectedListener and closes the dialog, while the cancel button closes it
 * without reporting. The list is built in onStart, where the container height is set to fit up to
 * three rows, or a fixed four-row height when there are more. The host must implement
 * UsernameSelectedListener or attach fails.
 */
package com.calbevio.stockclient.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevio.stockclient.app.custom.NetworkUtils;
import com.calbevio.stockclient.app.custom.ShadyRelativeLayout;
import com.calbevio.stockclient.app.fragments.adapters.UsersRecyclerAdapter;
import com.calbevio.vend.ace.R;

import java.util.ArrayList;

public class VendorPickerDialog extends DialogFragment implements ItemSelectListener<String> {

    /**
     * Its height is set in onStart to fit the row count plus the button area.
     */
    private LinearLayout listContainer;
    private RecyclerView usersRecycler;
    /**
     * Read from the arguments in onCreate.
     */
    private ArrayList<String> users;
    private UsernameSelectedListener listener;
    public static final String TAG = VendorPickerDialog.class.getSimpleName();

    /**
     * The list travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static VendorPickerDialog newInstance(ArrayList<String> users) {
        VendorPickerDialog fragment = new VendorPickerDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("KEY_LIST_OF_USERS", users);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemSelected(String item, int position) {
        // Called by the adapter with the tapped username; the host gets it before the dialog is
        // dismissed.
        listener.onUsernameSelected(item);
        dismiss();
    }

    public interface UsernameSelectedListener {
        void onUsernameSelected(String username);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof UsernameSelectedListener){
            listener = (UsernameSelectedListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement UsernameSelectedListener");
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof UsernameSelectedListener){
            listener = (UsernameSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement UsernameSelectedListener");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            users = getArguments().getStringArrayList("KEY_LIST_OF_USERS");
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar; requested here, before the view is attached to the dialog's
        // window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_users_dialog, null);

        usersRecycler = (RecyclerView) rootView.findViewById(R.id.rvUsers);

        //Cancel button
        ShadyRelativeLayout cancelButton = (ShadyRelativeLayout) rootView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Closes the dialog without reporting any username.
                dismiss();
            }
        });

        listContainer = (LinearLayout) rootView.findViewById(R.id.llContainer);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host so no selection is reported after detach.
        listener = null;
    }


    @Override
    public void onStart() {
        super.onStart();

        //Convert the row and button heights to pixels
        int itemHeight = (int)NetworkUtils.dpToPx(50.0F, getActivity());
        int buttonHeight = (int)NetworkUtils.dpToPx(100.0F, getActivity());

        //Set the list container based on 3 list items only or more
        if (users.size() <= 3) {
            listContainer.getLayoutParams().height = itemHeight * users.size() + buttonHeight;
        } else {
            listContainer.getLayoutParams().height = itemHeight * 4 + buttonHeight;
        }

        // The dialog itself is the item listener, so taps come back to onItemSelected.
        UsersRecyclerAdapter adapter = new UsersRecyclerAdapter(users, VendorPickerDialog.this);
        usersRecycler.setAdapter(adapter);
        // Vertical and not reversed; stackFromEnd false keeps short lists anchored at the top.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        ((LinearLayoutManager) layoutManager).setStackFromEnd(false);
        usersRecycler.setLayoutManager(layoutManager);
    }

}
