package com.evroro.ams.ux.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.ams.MainActivity;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.Report;
import com.evroro.ams.ux.adapter.ReportRecycleviewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's figures (today, this month, this year) from the Report table, which the
 * sync fills.
 */
public class ReportFragment extends Fragment {

    public ReportFragment() {
    }

    public static ReportFragment newInstance() {
        ReportFragment fragment = new ReportFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        ((MainActivity) getActivity()).showSubScreen(R.string.title_report);

        RecyclerView recyclerView = view.findViewById(R.id.recycleview_report);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is attached before the rows are added.
        ReportRecycleviewAdapter adapter = new ReportRecycleviewAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Rows are read on the main thread while the view is built.
        adapter.addReports(loadReport());
        return view;
    }

    private List<Report> loadReport() {
        List<Report> list = new ArrayList<>();
        SQLiteDatabase db = Database.initDatabase(getActivity(), "amsapollo.db");
        // Only the active user's rows are read. getString returns every column as text whatever
        // its stored type. There is no ORDER BY, so rows come in SQLite's order.
        Cursor cursor = db.rawQuery("SELECT Content, Today, ThisMonth, ThisYear FROM Report WHERE UserCode = ?",
                new String[]{SettingsMy.getActiveUser().getUserCode()});
        try {
            while (cursor.moveToNext()) {
                list.add(new Report(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            // The finally block closes both the cursor and the database even when a row fails to
            // read.
            cursor.close();
            db.close();
        }
        return list;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MainActivity.hideMenuActions(menu);
    }
}
