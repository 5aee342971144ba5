package com.evroro.ams.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.ams.R;
import com.evroro.ams.entities.Report;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Shows one row per report with its year, month, today and content figures, and the list only
 * grows through addReports.
 */
public class ReportRecycleviewAdapter extends RecyclerView.Adapter<ReportRecycleviewAdapter.ViewHolder> {
    private List<Report> list = new ArrayList<>();
    public static Context context;
    private Fragment fragment;


    /**
     * Adapter constructor, pass data here to display in recycler view
     */
    public ReportRecycleviewAdapter(Context context) {
        // Writes to a static field, so every instance shares this context until onCreateViewHolder
        // overwrites it.
        this.context = context;

    }

    /**
     * Inflates the row layout from xml when needed
     */
    private LayoutInflater layoutInflater;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_report, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Binds each report in the list to a view.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // get the data model based on position
        final Report report = getItem(position);
        holder.bindContent(report);
        // These values go straight into setText, so a null getter result shows an empty row field.
        holder.txtThisYear.setText(report.getThisYear());
        holder.txtThisMonth.setText(report.getThisMonth());
        holder.txtToday.setText(report.getToday());
        holder.txtContent.setText(report.getContent());
    }


    private Report getItem(int position) {
        return list.get(position);
    }

    /**
     * Returns the number of reports in the list
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Adds a list of reports
     */
    public void addReports(List<Report> list) {
        // A null or empty list is logged and ignored, and a non-empty list is added to the rows
        // already there.
        if (list != null && !list.isEmpty()) {
            this.list.addAll(list);
            notifyDataSetChanged();
        } else {
            Timber.e("Adding empty banner list.");
        }
    }

    /**
     * Does not notify the adapter; the caller must refresh the view itself.
     */
    public void clear() {
        this.list.clear();
    }

    public boolean isEmpty() {
        return (this.list == null || this.list.isEmpty());
    }

    // Provide a reference to the views for each report item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private Report report;
        private TextView txtThisYear;
        private TextView txtThisMonth;
        private TextView txtToday;
        private TextView txtContent;

        public ViewHolder(View v) {
            super(v);
            txtContent = v.findViewById(R.id.txt_content);
            txtToday = v.findViewById(R.id.txt_today);
            txtThisMonth= v.findViewById(R.id.txt_thismonth);
            txtThisYear = v.findViewById(R.id.txt_thisyear);
        }

        public void bindContent(Report report) {
            this.report = report;
        }

    }


}
