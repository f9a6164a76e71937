/*
 * Shows vendors as rows that display a logo when one exists and the vendor name when it doesn't,
 * and passes clicks to an ItemSelectListener. The vendors and bitmaps lists run in parallel: the
 * bitmap at an index belongs to the vendor at the same index. The holder also offers showSelected
 * to paint a row's background as selected.
 */
package com.calbevio.stockclient.app.fragments.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbevio.stockclient.app.fragments.ItemSelectListener;
import com.calbevio.vend.ace.R;

import java.util.ArrayList;

import services.web.myLibrary.library.webservices.Rest.Vendor;

public class VendorRecyclerAdapter extends RecyclerView.Adapter<VendorRecyclerAdapter.VendorViewHolder> {

    private ItemSelectListener<Vendor> listener;
    private ArrayList<Vendor> vendors;
    /**
     * Needs at least as many entries as vendors, since each bind reads the same index from both
     * lists; a null entry means the vendor has no logo.
     */
    private ArrayList<Bitmap> bitmaps;

    public VendorRecyclerAdapter(ArrayList<Vendor> vendors, ArrayList<Bitmap> bitmaps, ItemSelectListener listener) {
        this.vendors = vendors;
        this.bitmaps = bitmaps;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return vendors.size();
    }

    @Override
    public void onBindViewHolder(VendorViewHolder holder, final int position) {
        final Vendor vendor = vendors.get(position);
        Bitmap bitmap = bitmaps.get(position);
        // Both branches set the visibility of both views, because a recycled holder may still be
        // in the other state from an earlier vendor.
        if(bitmap != null) {
            holder.imageView.setImageBitmap(bitmap);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setText(vendor.getName());
            holder.imageView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);
        }
        // Replaces any earlier listener on this recycled view, so a click reports the vendor and
        // position of the latest bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            listener.onItemSelected(vendor, position);
                                        }
                                    });
                                }

    @Override
    public VendorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View pView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vendor, parent, false);
        return new VendorViewHolder(pView);
    }

    public class VendorViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView imageView;
        LinearLayout rowLayout;

        public VendorViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.row_vendor_img);
            nameView = v.findViewById(R.id.row_vendor_name);
            rowLayout = v.findViewById(R.id.vendorlistitembackground);
        }

        /**
         * Paints the row layout with the selected background drawable.
         */
        public void showSelected() {
            rowLayout.setBackgroundResource(R.drawable.saleslistitembackgroundselected);
        }
    }
}
