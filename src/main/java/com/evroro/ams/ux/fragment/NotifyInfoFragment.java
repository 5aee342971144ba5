package com.evroro.ams.ux.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evroro.ams.MainActivity;
import com.evroro.ams.R;
import com.evroro.ams.utils.Utils;

/**
 * The full text of one notice, given as HTML; its links open in a browser.
 */
public class NotifyInfoFragment extends Fragment {
    /**
     * Key under which newInstance stores the HTML and onCreateView reads it back.
     */
    private static final String ARG_TOTAL_DESCR = "total_descr";

    /**
     * The framework recreates fragments through this empty constructor, so the text travels only
     * in the arguments bundle.
     */
    public NotifyInfoFragment() {
    }

    /**
     * Build the screen through here: onCreateView reads the arguments this sets. A null text is
     * shown as an empty one.
     */
    public static NotifyInfoFragment newInstance(String totalDescr) {
        NotifyInfoFragment fragment = new NotifyInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TOTAL_DESCR, totalDescr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is not called and the main actions stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notify_info, container, false);
        ((MainActivity) getActivity()).showSubScreen(R.string.title_notify_info);

        String totalDescr = getArguments().getString(ARG_TOTAL_DESCR);
        TextView content = view.findViewById(R.id.txt_notify_content);
        // A null description becomes "" before Html.fromHtml is called.
        content.setText(Utils.safeURLSpanLinks(Html.fromHtml(totalDescr == null ? "" : totalDescr), getActivity()));
        // Without a movement method the links render but taps on them do nothing.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MainActivity.hideMenuActions(menu);
    }
}
