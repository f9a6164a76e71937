/*
 * Binds products to recycled rows that show the name and, for some products, a stock count, and
 * passes clicks to an ItemSelectListener. onBindViewHolder looks up the quantity through the
 * Controller singleton with the row view's context, and refresh rebinds every row so those counts
 * are read again. The holder keeps the name and quantity views it found once, so binds don't
 * search the layout again.
 */
package com.calbevio.stockclient.app.fragments.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbevio.stockclient.app.fragments.ItemSelectListener;
import com.calbevio.vend.ace.R;

import java.util.List;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.webservices.Rest.Product;

public class ProductRecyclerAdapter extends RecyclerView.Adapter<ProductRecyclerAdapter.ProductViewHolder> {

    private ItemSelectListener<Product> listener;
    private List<Product> products;

    public ProductRecyclerAdapter(List<Product> products, ItemSelectListener<Product> listener) {
        this.products = products;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Redraws every row, so each bind reads the current stock quantity again.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, final int position) {
        final Product product = products.get(position);
        // A recycled holder may still show an earlier product's count, so the count is hidden
        // first and shown again only when this product has one.
        holder.quantityView.setVisibility(View.GONE);
        // type 2 products never show a stock quantity
        if(product.getType() != 2) {
            int qty = Controller.getInstance().getStockQuantity(product.getPid(), holder.itemView.getContext());
            // A quantity of zero or less leaves the count hidden, so an empty stock shows just the
            // name.
            if(qty > 0) {
                holder.quantityView.setText(qty + "");
                holder.quantityView.setVisibility(View.VISIBLE);
            }
        }
        holder.nameView.setText(product.getName());
        // A new listener replaces the one from this holder's earlier bind, so a click reports the
        // product and position of the latest bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemSelected(product, position);
                }
        });
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View pView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product, parent, false);
        return new ProductViewHolder(pView);
    }

    /**
     * Holds the two text views found once when the row layout is inflated.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView quantityView;

        public ProductViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.row_product_name);
            quantityView = v.findViewById(R.id.row_product_qty);

            RelativeLayout l = v.findViewById(R.id.productlistitembackground);
        }
    }
}
