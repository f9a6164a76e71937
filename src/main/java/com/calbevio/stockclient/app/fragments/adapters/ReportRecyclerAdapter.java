/*
 * Shows report tabs as a single-choice list: one row is marked selected, and a click moves the
 * mark and passes the tab to the listener. The mark is kept in two places, selectedPosition for
 * rows bound later and selectedView for the view now showing it, and each click updates both.
 * onBindViewHolder keeps selectedView pointing at whichever view last bound the selected position.
 */
package com.calbevio.stockclient.app.fragments.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbevio.stockclient.app.fragments.ItemSelectListener;
import com.calbevio.vend.ace.R;

import java.util.ArrayList;

import services.web.myLibrary.library.webservices.SharedDefinitions.ReportsTab;

public class ReportRecyclerAdapter extends RecyclerView.Adapter<ReportRecyclerAdapter.ReportViewHolder> {

    private ItemSelectListener<ReportsTab> listener;
    private ArrayList<ReportsTab> reports;
    /**
     * The view last seen showing the selected row; the next click clears its mark, so it has to
     * follow the live view for that row.
     */
    private View selectedView;
    /**
     * The position of the selected row, so a recycled view is marked only when it shows that row.
     */
    private int selectedPosition = 0;

    /**
     * The listener parameter is raw, so the compiler does not check that it accepts ReportsTab.
     */
    public ReportRecyclerAdapter(ArrayList<ReportsTab> reports, ItemSelectListener listener) {
        this.reports = reports;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, final int position) {
        final ReportsTab report = reports.get(position);
        holder.nameView.setVisibility(View.GONE);
        holder.nameView.setText(report.getName());
        holder.nameView.setVisibility(View.VISIBLE);
        // The first row starts selected. A view bound to another row loses any mark it kept.
        holder.itemView.setSelected(position == selectedPosition);
        // When the selected row is bound into another recycled view, this moves the stored view so
        // the next click clears the right one.
        if(position == selectedPosition) {
            selectedView = holder.itemView;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Clears the previously stored row, then marks the
                                            // clicked one and stores it.
                                            if(selectedView != null) {
                                                selectedView.setSelected(false);
                                            }
                                            view.setSelected(true);
                                            selectedView = view;
                                            // Stored so rows bound after scrolling compare against
                                            // the clicked position; it is the position captured
                                            // when this row was bound.
                                            selectedPosition = position;
                                            listener.onItemSelected(report, position);
                                        }
                                    });
                                }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View pView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_report, parent, false);
        return new ReportViewHolder(pView);
    }

    /**
     * Holds the name view of a report row.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        public ReportViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.row_report_name);
        }
    }
}
