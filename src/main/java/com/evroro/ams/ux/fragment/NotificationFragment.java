package com.evroro.ams.ux.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evroro.ams.MainActivity;
import com.evroro.ams.MyApplication;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.api.GsonRequest;
import com.evroro.ams.entities.Notification;
import com.evroro.ams.entities.User;
import com.evroro.ams.utils.MsgUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's notices from the server, 20 a page; the next page loads when the list is
 * scrolled to its end. A tap opens the notice.
 */
public class NotificationFragment extends Fragment {
    /**
     * The server is taken to send at most this many per page. Any page shorter than this ends the
     * paging.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The list belongs to the fragment, not its view. Pages already loaded survive opening a
     * notice and coming back, as long as this instance lives.
     */
    private final List<Notification> list = new ArrayList<>();
    private NotificationAdapter adapter;
    private TextView txtEmpty;
    /**
     * loading stops the scroll listener from asking for the same page twice. hasMore turns paging
     * off after a short page.
     */
    private boolean loading = false;
    private boolean hasMore = true;

    /** The GetNotices answer: {"Notices": [...], "Total": n}. */
    private static class NotificationResponse {
        @SerializedName("Notices")
        private List<Notification> notices;
    }

    public NotificationFragment() {
    }

    public static NotificationFragment newInstance() {
        NotificationFragment fragment = new NotificationFragment();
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
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        ((MainActivity) getActivity()).showSubScreen(R.string.title_notification);

        txtEmpty = view.findViewById(R.id.txt_notification_empty);
        RecyclerView recyclerView = view.findViewById(R.id.recycleview_notification);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NotificationAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // This fires once the last row is on screen. On an empty list, size() - 1 is -1,
                // so any position passes.
                if (!loading && hasMore && layoutManager.findLastVisibleItemPosition() >= list.size() - 1) {
                    loadNotification();
                }
            }
        });

        // Coming back from a notice keeps the pages already loaded.
        if (list.isEmpty() && hasMore) {
            loadNotification();
        } else {
            txtEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    /**
     * Loads the page that starts after the notices already shown. A short page is the last one.
     */
    private void loadNotification() {
        loading = true;
        User user = SettingsMy.getActiveUser();
        // The offset is the number of notices already held: the first call asks from 0, then from
        // 20, then from 40.
        String url = String.format(EndPoints.NOTIFICATION, user.getUserCode(), list.size());
        GsonRequest<NotificationResponse> request = new GsonRequest<>(Request.Method.GET, url, null,
                NotificationResponse.class,
                new Response.Listener<NotificationResponse>() {
                    @Override
                    public void onResponse(NotificationResponse response) {
                        loading = false;
                        // A missing Notices array counts as an empty page, which also ends the
                        // paging.
                        List<Notification> page = response.notices == null ? new ArrayList<Notification>() : response.notices;
                        // A page of exactly 20 still counts as "more". When the total is a
                        // multiple of 20, one extra request comes back empty.
                        hasMore = page.size() >= PAGE_SIZE;
                        list.addAll(page);
                        adapter.notifyDataSetChanged();
                        txtEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, loading is cleared but hasMore is kept. The next scroll to the end
                // retries the same offset.
                loading = false;
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), user.getAccessToken());
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        // Caching is off, so each page is read fresh from the server.
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    private class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final Notification notification = list.get(position);
            String text = notification.getTotalDescr();
            // Notices arrive as HTML. The tags are reduced to plain text and the outer whitespace
            // is trimmed. A null text shows as empty.
            holder.txtContent.setText(text == null ? "" : Html.fromHtml(text).toString().trim());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).onNotifyInfoSelected(notification);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView txtContent;

            ViewHolder(View v) {
                super(v);
                txtContent = v.findViewById(R.id.txt_notification_content);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MainActivity.hideMenuActions(menu);
    }
}
