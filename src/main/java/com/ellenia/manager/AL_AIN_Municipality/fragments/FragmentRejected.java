/*
 * Shows the rejected requisitions in a pull-to-refresh list and reloads them from the server when
 * the view is built, when the user swipes down, when the tab becomes visible and when updateData
 * is called. Every reload goes through asyncRequisitionRejected. It fetches with OkHttp on a
 * background thread, then on the UI thread refills the rejected list held in appData, shows or
 * hides the empty-state text, refreshes the adapter and asks MainActivity to update its rejected
 * count. The inner adapter keeps one inflated row per position and fills it with the requester's
 * name, the requisition id and a circular profile image loaded by Picasso.
 */
package com.ellenia.manager.AL_AIN_Municipality.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenia.manager.AL_AIN_Municipality.R;
import com.ellenia.manager.AL_AIN_Municipality.model.AppConstants;
import com.ellenia.manager.AL_AIN_Municipality.activity.MainActivity;
import com.ellenia.manager.AL_AIN_Municipality.model.MyRequest;
import com.ellenia.manager.AL_AIN_Municipality.utill.CircleTransform;
import com.ellenia.manager.AL_AIN_Municipality.utill.ParseJson;
import com.ellenia.manager.AL_AIN_Municipality.utill.UpdateableFragment;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRejected extends BaseFragment implements UpdateableFragment {
    private TextView tvNoDataFound;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ListView lvRequisitions;
    private RequisitionsAdapter adapter;
    /**
     * Set in onCreateView so that setUserVisibleHint, which can arrive before any view exists,
     * starts a reload only after the swipe layout and list have been looked up.
     */
    private boolean isAttached = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        isAttached = true;
        // Reuses the approved-list layout. initData must run before initUi because initUi attaches
        // the adapter created there.
        view = inflater.inflate(R.layout.fragment_approved, null);
        initData();
        initUi();
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // The adapter keeps the list object passed here, so later refreshes appear only while
        // getAlRejectedMyRequest keeps returning this same list. Resource id 0 is never read,
        // because the adapter inflates its own rows.
        adapter = new RequisitionsAdapter(getActivity(), 0, appData.getAlRejectedMyRequest());
    }

    @Override
    protected void initUi() {
        super.initUi();
        lvRequisitions = (ListView) view.findViewById(R.id.lvRequisitions);

        lvRequisitions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped row's position and the "Rejected" label to the base class's
                // detail navigation.
                goToDetailActivityResult(position, "Rejected");
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Posting defers the call until the layout is attached, so the spinner shows during the
        // first load, which starts at the end of this method.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asyncRequisitionRejected();
            }
        });

        lvRequisitions.setAdapter(adapter);
        tvNoDataFound = (TextView) view.findViewById(R.id.tvNoDataFound);
        tvNoDataFound.setTypeface(appData.getFontOpenSansLight());
        tvNoDataFound.setVisibility(View.GONE);
        // Starts the first fetch as soon as the views and adapter are in place.
        updateListView();
    }

    @Override
    public void updateData() {
        updateListView();
    }

    /**
     * Fetches the rejected requisitions and applies them on the UI thread. Every reload path in
     * this class reaches the server through here, so a swipe, a tab switch and an updateData call
     * each cost one request.
     */
    private void asyncRequisitionRejected() {
        OkHttpClient client = new OkHttpClient();
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // Builds a GET request (the builder's default) that sends the stored user token as a
        // Bearer value in the Auth header.
        Request request = new Request.Builder()
                .url(AppConstants.URL_MAIN + AppConstants.URL_REJECTED)
                .addHeader("content-type", "application/json")
                .addHeader("Auth", "Bearer " + libFile.getUserToken())
                .addHeader("cache-control", "no-cache")
                .build();

        Log.v("ALAINMunicipality", "URL asyncRequisitionRejected : " + request.url());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Failures arrive on OkHttp's thread, so the spinner is stopped through post
                // rather than directly.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The body is closed before the HTTP error is reported through onFailure,
                    // which only stops the spinner and shows no message.
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                // The body is read on the background thread; only the parsed result is touched on
                // the UI thread.
                final String responseString = response.body().string();
                Log.v("ALAINMunicipality", "onResponse asyncRequisitionRejected : " + responseString);
                // If the fragment has lost its activity, the response is dropped and the spinner
                // is left as it was.
                if (getActivity() != null) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                // Only a "success" status with a "data" key replaces the list. A
                                // success without "data" leaves the old rows in place.
                                if (jsonObject.has("status") && jsonObject.getString("status").equals("success")) {
                                    if (jsonObject.has("data")) {
                                        // Clearing and then adding all parsed items replaces the
                                        // contents in place, instead of swapping out the list
                                        // object the adapter holds.
                                        appData.getAlRejectedMyRequest().clear();
                                        appData.getAlRejectedMyRequest().addAll(ParseJson.parseMyRequestList(responseString).getAlMyRequests());
                                        // An empty result, for example zero parsed requests, shows
                                        // the no-data text over an empty list.
                                        if (appData.getAlRejectedMyRequest().size() == 0) {
                                            tvNoDataFound.setVisibility(View.VISIBLE);
                                        } else {
                                            tvNoDataFound.setVisibility(View.GONE);
                                        }
                                        adapter.notifyDataSetChanged();
                                        // The cast assumes the host is MainActivity; its rejected
                                        // count is refreshed after every successful load.
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).updateRejectedCount();
                                        }
                                    }
                                } else if (jsonObject.getString("code").equals("199")) {
                                    // Reached when status is not "success" and code equals "199".
                                    // A response with no "code" key throws JSONException at this
                                    // check, which the catch below only prints.
                                    updateToken();
                                } else {
                                    // Any other non-success response shows its "message" field as
                                    // a short toast.
                                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Single entry point for reloads, used by initUi, updateData and setUserVisibleHint.
     */
    public void updateListView() {
        asyncRequisitionRejected();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.v("ALAINMunicipality", "Fragment Rejected setUserVisibleHint" + isVisibleToUser);
        // Each time the tab becomes visible after the view has first been created, the list is
        // fetched again.
        if (isAttached && isVisibleToUser) {
            Log.v("ALAINMunicipality", "Fragment Rejected setUserVisibleHint");
            updateListView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("ALAINMunicipality", "Fragment Rejected onResume");
    }

    /**
     * Reads directly from the list handed to it and keeps one row view per position instead of
     * recycling convertView.
     */
    class RequisitionsAdapter extends ArrayAdapter<MyRequest> {

        private LayoutInflater inflater;
        ArrayList<MyRequest> myList;
        /**
         * Maps each list position to its inflated row. Entries are never removed, so a position
         * keeps its view for the adapter's lifetime.
         */
        SparseArray<View> map;

        public RequisitionsAdapter(Context context, int resource, ArrayList<MyRequest> myList) {
            super(context, resource);
            this.myList = myList;

            map = new SparseArray<>();
            // The inflater stays null if the fragment had no activity when the adapter was built.
            if (getActivity() != null) {
                inflater = LayoutInflater.from(getActivity());
            }
        }

        @Override
        public int getCount() {
            // A null list and an empty list both report zero rows.
            if (myList == null || myList.size() == 0) {
                return 0;
            } else {
                return myList.size();
            }
        }

        public ArrayList<MyRequest> getMyList() {
            return myList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored. The cached row for this position is reused, or a new row is
            // inflated and cached.
            View view = map.get(position);
            final ViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_list_approve, parent, false);
                viewHolder = initHolder(view, position);
                view.setTag(viewHolder);
                map.put(position, view);
            } else {
                viewHolder = (ViewHolder) map.get(position).getTag();
            }

            // Rebinding on every call keeps a cached row in step with whatever item sits at that
            // position after a refresh.
            updateHolder(myList.get(position), viewHolder, position);

            return view;
        }

        public class ViewHolder {
            ImageView ivUserProfile;
            TextView tvUserName;
            TextView tvRequisitionId;
            TextView tvUserDetail;
            TextView tvDetails;
            TextView tvDelete;
            ProgressBar pbLoader;
        }

        private ViewHolder initHolder(View view, int position) {
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            viewHolder.tvUserName.setTypeface(appData.getFontOpenSansSemibold());

            viewHolder.tvRequisitionId = (TextView) view.findViewById(R.id.tvRequisitionId);
            viewHolder.tvRequisitionId.setTypeface(appData.getFontOpenSansLight());

            viewHolder.tvUserDetail = (TextView) view.findViewById(R.id.tvUserDetail);
            viewHolder.tvUserDetail.setTypeface(appData.getFontOpenSansLight());

            viewHolder.tvDetails = (TextView) view.findViewById(R.id.tvDetails);
            viewHolder.tvDetails.setTypeface(appData.getFontOpenSansSemibold());

            viewHolder.tvDelete = (TextView) view.findViewById(R.id.tvDelete);
            // INVISIBLE rather than GONE hides the delete action for rejected items but keeps its
            // space in the row.
            viewHolder.tvDelete.setVisibility(View.INVISIBLE);

            viewHolder.pbLoader = (ProgressBar) view.findViewById(R.id.pbLoader);
            viewHolder.ivUserProfile = (ImageView) view.findViewById(R.id.ivUserProfile);

            return viewHolder;
        }

        private void updateHolder(final MyRequest myRequest, final ViewHolder viewHolder, int position) {
            // First and last name are joined with one space, so "A" and "B" show as "A B". The id
            // line reads like "Requisition ID: 42".
            viewHolder.tvUserName.setText(myRequest.getFirst_name() + " " + myRequest.getLast_name());
            viewHolder.tvRequisitionId.setText("Requisition ID: " + myRequest.getRequisites_ref_idkey());

            // A null or empty image path skips the network load: the loader is hidden and the
            // placeholder is shown with a round black border.
            if (myRequest.getProfile_img() == null || myRequest.getProfile_img().equals("")) {
                viewHolder.pbLoader.setVisibility(View.GONE);
                viewHolder.ivUserProfile.setImageResource(R.drawable.ic_user_placeholder);
                viewHolder.ivUserProfile.setBackgroundResource(R.drawable.drawable_round_black_border);
            } else {
                // Without an activity no image is requested, and the loader keeps whatever
                // visibility the layout gave it.
                if (getActivity() != null) {
                    // The stored path is appended to the image base URL and cropped to a circle.
                    // The placeholder shows until the load ends.
                    Picasso.with(getActivity())
                            .load(AppConstants.URL_IMAGE_PATH + myRequest.getProfile_img())
                            .transform(new CircleTransform())
                            .placeholder(R.drawable.ic_user_placeholder)
                            .into(viewHolder.ivUserProfile, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    viewHolder.pbLoader.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    // A failed load falls back to the same placeholder and border
                                    // used for a missing path.
                                    viewHolder.pbLoader.setVisibility(View.GONE);
                                    viewHolder.ivUserProfile.setImageResource(R.drawable.ic_user_placeholder);
                                    viewHolder.ivUserProfile.setBackgroundResource(R.drawable.drawable_round_black_border);
                                }
                            });
                }
            }
        }
    }
}
