package com.evroro.ams.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evroro.ams.R;
import com.evroro.ams.entities.DisplayPlanogram;
import com.evroro.ams.interfaces.PlanogramSelectedInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per planogram item with a yes and a no tick. The two exclude each other; unticking the
 * chosen one leaves the item unanswered. Answers are written into the shared DisplayPlanogram
 * objects, and rows are locked when the item is synced.
 */
public class DisplayPlanogramRecycleviewAdapter extends RecyclerView.Adapter<DisplayPlanogramRecycleviewAdapter.ViewHolder> {

    /**
     * Static: every new adapter and every onCreateViewHolder overwrite it, so it holds the last
     * Context seen.
     */
    public static Context context;
    private List<DisplayPlanogram> list = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private PlanogramSelectedInterface planogramSelectedInterface;

    /**
     * Holds the caller's list itself, not a copy. Changes to it show after a notify call.
     */
    public DisplayPlanogramRecycleviewAdapter(Context context, List<DisplayPlanogram> list, PlanogramSelectedInterface planogramSelectedInterface) {
        DisplayPlanogramRecycleviewAdapter.context = context;
        this.list = list;
        this.planogramSelectedInterface = planogramSelectedInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Created once from the first parent and reused for all later rows.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_display_planogram, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The caller's own object, so the writes in the listeners change the caller's data
        // directly.
        final DisplayPlanogram planogram = getItem(position);
        holder.bindContent(planogram);

        // Row numbers start at 1: position 0 shows "1".
        holder.txtStt.setText(String.valueOf(position + 1));
        holder.txtDescr.setText(planogram.getDescr());
        // Both boxes unticked means the item is unanswered.
        holder.chkYes.setChecked(planogram.isTrue());
        holder.chkNo.setChecked(planogram.isFalse());

        // Only the text "true", in any case, locks the row. Null or any other value leaves it
        // editable.
        boolean locked = "true".equalsIgnoreCase(planogram.getIsSync());
        holder.chkYes.setEnabled(!locked);
        holder.chkNo.setEnabled(!locked);

        // Click listeners, not check listeners, so binding does not count as a change.
        holder.chkYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When onClick runs, isChecked already holds the new state.
                planogram.setTrue(holder.chkYes.isChecked());
                // Ticking yes clears no. Unticking yes leaves no unticked, so the item becomes
                // unanswered.
                if (planogram.isTrue()) {
                    planogram.setFalse(false);
                    holder.chkNo.setChecked(false);
                }
                // Fires on every click, unticks included, and after the object is updated.
                planogramSelectedInterface.onSelected();
            }
        });

        holder.chkNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                planogram.setFalse(holder.chkNo.isChecked());
                // Mirrors the yes box: ticking no clears yes.
                if (planogram.isFalse()) {
                    planogram.setTrue(false);
                    holder.chkYes.setChecked(false);
                }
                planogramSelectedInterface.onSelected();
            }
        });
    }

    private DisplayPlanogram getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtStt;
        private TextView txtDescr;
        private CheckBox chkYes;
        private CheckBox chkNo;

        /**
         * Replaced on each bind, since holders are recycled across positions. The listeners use
         * the captured planogram instead.
         */
        private DisplayPlanogram planogram;

        public ViewHolder(View view) {
            super(view);

            txtStt = view.findViewById(R.id.txt_stt);
            txtDescr = view.findViewById(R.id.txt_descr);
            chkYes = view.findViewById(R.id.chk_yes);
            chkNo = view.findViewById(R.id.chk_no);
        }

        public void bindContent(DisplayPlanogram planogram) {
            this.planogram = planogram;
        }
    }
}
