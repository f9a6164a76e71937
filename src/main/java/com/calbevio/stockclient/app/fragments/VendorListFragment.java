/*
 * Shows the controller's vendors in a vertical RecyclerView, decoding each vendor's stored image
 * into a bitmap list that runs parallel to the vendor list. Vendors and images are loaded
 * synchronously while the view is created. Tapping a vendor highlights its row and asks the host
 * to open a ProductListFragment for that vendor's id and name.
 */
package com.calbevio.stockclient.app.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevio.stockclient.app.activities.FragmentHost;
import com.calbevio.stockclient.app.fragments.adapters.VendorRecyclerAdapter;
import com.calbevio.vend.ace.R;

import java.util.ArrayList;

import services.web.myLibrary.library.webservices.Rest.Vendor;

public class VendorListFragment extends BaseFragment {

    private RecyclerView vendorRecycler;
    private RecyclerView.LayoutManager layoutManager;
    private VendorRecyclerAdapter vendorAdapter;
    private FragmentHost listener;
    /**
     * Same order as the bitmaps built in loadVendors; the adapter pairs them by index.
     */
    private ArrayList<Vendor> vendors;

    public static Fragment newInstance() {
        return new VendorListFragment();
    }

    public void loadVendors() {
        // Runs on the thread that calls it; from onCreateView that is the main thread.
        vendors = controller.getVendorList(getActivity());
        //Collect a display image for each vendor
         ArrayList<Bitmap> bitmaps = new ArrayList<>();

        // One bitmap slot per vendor, so index i in both lists is the same vendor. The slot holds
        // null when no image is stored or the bytes cannot be decoded.
        for (Vendor vendor : vendors) {
            //Convert the image into a Bitmap
            byte[] image = controller.getProductImageForDisplay(vendor.getVid(), getActivity());
            Bitmap bmp = null;
            if (image != null) {
                bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
            }
            bitmaps.add(bmp);
        }
        vendorAdapter = new VendorRecyclerAdapter(vendors, bitmaps, new ItemSelectListener<Vendor>() {
            @Override
            public void onItemSelected(final Vendor item, final int position) {
                //if the item is selected
                VendorRecyclerAdapter.VendorViewHolder holder
                        = (VendorRecyclerAdapter.VendorViewHolder) vendorRecycler.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.showSelected();
                }

                if (item != null) {
                    int vId = item.getVid();
                    String name = item.getName();
                    // A vendor without a name is highlighted but opens nothing.
                    if (name != null) {
                        //Name holds the vendor name selected by the item
                        listener.showFragment(getString(R.string.sales), ProductListFragment.createWithVendor(vId, name),
                                getString(R.string.sales), getString(R.string.select_product));
                    }
                }
            }
        });
        vendorRecycler.setAdapter(vendorAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentHost) {
            listener = (FragmentHost) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentHost");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rlRoot = inflater.inflate(R.layout.fragment_vendor, null);

        vendorRecycler = (RecyclerView) rlRoot.findViewById(R.id.recycler);
        vendorRecycler.setHasFixedSize(true);
        // Vertical list; must be set before loadVendors attaches the adapter.
        layoutManager = new LinearLayoutManager(getActivity());
        vendorRecycler.setLayoutManager(layoutManager);

        // Needs vendorRecycler already found, since loadVendors sets the adapter on it.
        loadVendors();

        return rlRoot;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference set in onAttach.
        listener = null;
    }

}
