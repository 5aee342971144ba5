package com.evroro.ams.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.evroro.ams.R;
import com.evroro.ams.entities.LocationShelf;
import com.evroro.ams.interfaces.CountDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * One tick per display position (LocationShelf), any number may be ticked. A change is written
 * into the shared LocationShelf with setSelect; positions already synced are locked. There is no
 * header row: the screen's grid draws position 0 full width.
 */
public class DisplayRemarkRecycleviewAdapter extends RecyclerView.Adapter<DisplayRemarkRecycleviewAdapter.ViewHolder> {

    public static Context context;
    private List<LocationShelf> list = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private CountDisplay countDisplay;

    public DisplayRemarkRecycleviewAdapter(Context context, List<LocationShelf> list, CountDisplay countDisplay) {
        DisplayRemarkRecycleviewAdapter.context = context;
        this.list = list;
        this.countDisplay = countDisplay;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // One inflater serves the whole adapter. It is made from the first parent's context.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_display_remark, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final LocationShelf locationShelf = getItem(position);
        holder.bindContent(locationShelf);

        holder.chkLocation.setText(locationShelf.getDescr());
        holder.chkLocation.setChecked(locationShelf.isSelect());
        // An isSync of "true", in any case, locks the tick. Null or any other value leaves it
        // editable, because the literal is the receiver of equalsIgnoreCase.
        holder.chkLocation.setEnabled(!"true".equalsIgnoreCase(locationShelf.getIsSync()));

        // A click listener, not a check listener, so binding does not count as a change.
        holder.chkLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When onClick runs, isChecked() already holds the new state, so the shared
                // LocationShelf gets what the user sees. onFaceOrLayerSelected is called only
                // after that, so the screen recounts with the new value.
                locationShelf.setSelect(holder.chkLocation.isChecked());
                countDisplay.onFaceOrLayerSelected();
            }
        });
    }

    /**
     * The list is the caller's own list and is not copied. Any change to it needs a notify call
     * before the next bind.
     */
    private LocationShelf getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox chkLocation;

        private LocationShelf locationShelf;

        public ViewHolder(View view) {
            super(view);

            chkLocation = view.findViewById(R.id.chk_location);
        }

        public void bindContent(LocationShelf locationShelf) {
            this.locationShelf = locationShelf;
        }
    }
}
