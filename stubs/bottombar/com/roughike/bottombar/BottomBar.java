// Stand-in for the com.roughike:bottom-bar library, which no registry serves (see README).
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroro.ams.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.roughike:bottom-bar's BottomBar (the library is not served by any registry).
 * A row of tab buttons read from the XML given by app:bb_tabXmlResource
 * (&lt;tabs&gt;&lt;tab id="@+id/..." title="..."/&gt;&lt;/tabs&gt;), with only the members the app calls.
 * As in the library, setting a listener reports the current tab at once, a click on another tab
 * selects it and reports it, and setDefaultTabPosition only selects.
 */
public class BottomBar extends LinearLayout {
    private static final int ACTIVE_COLOR = Color.parseColor("#1976D2");
    private static final int INACTIVE_COLOR = Color.parseColor("#9E9E9E");

    private final List<TextView> tabs = new ArrayList<>();
    private int currentTabPosition = 0;
    private OnTabSelectListener onTabSelectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        // Other bb_ attributes, such as the tab colors, are ignored here, unlike the library,
        // which applies them.
        int tabXmlResource = ta.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
        ta.recycle();
        if (tabXmlResource != 0) {
            addTabsFromXml(tabXmlResource);
        }
        updateTabs();
    }

    private void addTabsFromXml(int xmlRes) {
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) continue;
                int titleRes = parser.getAttributeResourceValue(null, "title", 0);
                String title = titleRes != 0 ? getResources().getString(titleRes) : parser.getAttributeValue(null, "title");
                addTab(parser.getAttributeResourceValue(null, "id", View.NO_ID), title);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad bottom bar tab XML", e);
        } finally {
            parser.close();
        }
    }

    private void addTab(int id, String title) {
        final int position = tabs.size();
        TextView tab = new TextView(getContext());
        tab.setId(id);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(8, 24, 8, 24);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the current tab does nothing here; the library reports it to an
                // OnTabReselectListener.
                if (position == currentTabPosition) return;
                selectTabAtPosition(position);
                if (onTabSelectListener != null) onTabSelectListener.onTabSelected(getCurrentTabId());
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        tabs.add(tab);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && !tabs.isEmpty()) listener.onTabSelected(getCurrentTabId());
    }

    /**
     * Selects the tab without reporting it: the screens call this for the tab they already are.
     */
    public void setDefaultTabPosition(int position) {
        selectTabAtPosition(position);
    }

    private void selectTabAtPosition(int position) {
        // An out-of-range position is ignored here; the library throws IndexOutOfBoundsException.
        if (position < 0 || position >= tabs.size()) return;
        currentTabPosition = position;
        updateTabs();
    }

    private int getCurrentTabId() {
        return tabs.get(currentTabPosition).getId();
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            boolean selected = i == currentTabPosition;
            tabs.get(i).setSelected(selected);
            tabs.get(i).setTextColor(selected ? ACTIVE_COLOR : INACTIVE_COLOR);
            tabs.get(i).setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
