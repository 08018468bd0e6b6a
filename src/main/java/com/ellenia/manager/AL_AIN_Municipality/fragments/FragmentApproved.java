/*
 * Shows the approved requests held in appData as a pull-to-refresh list. The list is reloaded from
 * the server whenever the view is built, the user swipes, updateData is called or the fragment
 * becomes visible. asyncRequisitionApproved sends an authenticated request and parses the reply on
 * the UI thread. It then clears and refills the approved list, updates the empty label and the
 * host MainActivity's approved count, and notifies the adapter. The spinner stops when the call
 * fails or once a reply reaches the UI thread; code "199" goes to updateToken and other error
 * replies appear as a toast.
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

public class FragmentApproved extends BaseFragment implements UpdateableFragment {

    private ListView lvRequisitions;
    private RequisitionsAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvNoDataFound;
    /**
     * Set to true once the view exists. setUserVisibleHint can be called before onCreateView, and
     * this flag stops it from starting a fetch that would touch views not yet found.
     */
    private boolean isAttached = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_approved, null);
        isAttached = true;
        // initData must run before initUi, because initUi attaches the adapter that initData
        // creates.
        initData();
        initUi();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("RequisitionApp", "Fragment Approved onResume");

    }

    @Override
    protected void initData() {
        super.initData();
        // The adapter keeps the list reference returned here. The fetch later clears and refills
        // the list through the same getter instead of replacing it, so notifyDataSetChanged shows
        // the new rows.
        adapter = new RequisitionsAdapter(getActivity(), 0, appData.getAlApprovedMyRequest());

    }

    @Override
    protected void initUi() {
        super.initUi();
        lvRequisitions = (ListView) view.findViewById(R.id.lvRequisitions);
        lvRequisitions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is passed on with the label "Approved".
                goToDetailActivityResult(position, "Approved");
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);


        // Posted so the spinner starts after the layout is attached; the fetch started at the end
        // of initUi stops it.
        swipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                }
        );

        // A pull starts a fresh fetch; asyncRequisitionApproved sets refreshing again, which the
        // layout is already showing.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        asyncRequisitionApproved();
                    }
                }
        );


        lvRequisitions.setAdapter(adapter);

        tvNoDataFound = (TextView) view.findViewById(R.id.tvNoDataFound);
        tvNoDataFound.setTypeface(appData.getFontOpenSansLight());
        // Stays hidden until a successful reply yields an empty list.
        tvNoDataFound.setVisibility(View.GONE);
        // Fetches as soon as the view is built, so the list held in appData is shown first and
        // replaced when the reply arrives.
        updateListView();
    }

    @Override
    public void updateData() {
        // Lets callers through UpdateableFragment force a reload from the server.
        updateListView();
    }


    private void asyncRequisitionApproved() {
        OkHttpClient client = new OkHttpClient();
        // Shows the spinner for every fetch, including those started by setUserVisibleHint and
        // updateData.
        swipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                }
        );
        Request request = new Request.Builder()
                .url(AppConstants.URL_MAIN + AppConstants.URL_APPROVE)
                .addHeader("content-type", "application/json")
                .addHeader("Auth", "Bearer " + libFile.getUserToken())
                .addHeader("cache-control", "no-cache")
                .build();
        Log.v("RequisitionApp", "URL asyncRequisitionApproved  : " + request.url());

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                swipeRefreshLayout.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is closed and handled as a failure, so its only effect is to
                // stop the spinner.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    // The body is read here on the network thread, because string() consumes the
                    // stream and may block; only the text is passed to the UI thread.
                    final String responseString = response.body().string();
                    Log.v("RequisitionApp", "onResponse asyncRequisitionApproved : " + responseString);

                    // Skips all UI work, including stopping the spinner, when the fragment has no
                    // activity.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    // A reply with status "success" but no "data" key changes
                                    // nothing beyond stopping the spinner.
                                    if (jsonObject.has("status") && jsonObject.getString("status").equals("success")) {
                                        if (jsonObject.has("data")) {
                                            appData.getAlApprovedMyRequest().clear();

                                            // ParseJson receives the whole reply string, not just
                                            // the data field.
                                            appData.getAlApprovedMyRequest().addAll(ParseJson.parseMyRequestList(responseString).getAlMyRequests());

                                            // The empty label follows the refilled list: zero
                                            // items show it and any item hides it.
                                            if (appData.getAlApprovedMyRequest().size() == 0) {
                                                tvNoDataFound.setVisibility(View.VISIBLE);
                                            } else {
                                                tvNoDataFound.setVisibility(View.GONE);
                                            }
                                            adapter.notifyDataSetChanged();
                                            if (getActivity() != null) {
                                                ((MainActivity) getActivity()).updateApprovedCount();
                                            }
                                        }
                                    } else {
                                        // A reply without a "code" key throws JSONException here,
                                        // which the catch below prints without telling the user.
                                        if (jsonObject.getString("code").equals("199")) {
                                            updateToken();
                                        } else {
                                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.v("RequisitionApp", "Fragment Approved setUserVisibleHint" + isVisibleToUser);
        // Visibility changes before the view exists are ignored. After that, the list is fetched
        // again each time the fragment becomes visible.
        if (isAttached && isVisibleToUser) {
            Log.v("RequisitionApp", "Fragment Approved setUserVisibleHint");
            updateListView();
        }
    }

    public void updateListView() {
        asyncRequisitionApproved();
    }

    /**
     * Uses the same row layout and per-position view caching as MyRequestAdapter, but draws on the
     * fragment's activity and appData fonts and hides the delete label.
     */
    class RequisitionsAdapter extends ArrayAdapter<MyRequest> {
        ArrayList<MyRequest> myList;
        SparseArray<View> map;
        private LayoutInflater inflater;

        public RequisitionsAdapter(Context context, int resource, ArrayList<MyRequest> myList) {
            super(context, resource);
            this.myList = myList;
            map = new SparseArray<>();
            if (getActivity() != null) {
                inflater = LayoutInflater.from(getActivity());
            }
        }

        @Override
        public int getCount() {
            if (myList != null && myList.size() != 0) {
                return myList.size();
            } else {
                return 0;
            }
        }

        public ArrayList<MyRequest> getMyList() {
            return myList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are cached per position in map and convertView is ignored, so a position's
            // first view is reused on every later call for it.
            View view = map.get(position);
            final ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_list_approve, parent, false);
                holder = initHolder(view, position);
                view.setTag(holder);
                map.put(position, view);
            } else {
                holder = (ViewHolder) map.get(position).getTag();
            }
            // Rebinding on each call makes a cached row show the record now at its position after
            // the list is refilled.
            updateHolder(myList.get(position), holder, position);
            return view;
        }

        public class ViewHolder {

            TextView tvUserName;
            TextView tvRequisitionId, tvUserDetail, tvDetails, tvDelete;
            ImageView ivUserProfile;
            ProgressBar pbLoader;

        }

        private ViewHolder initHolder(View view, int position) {
            ViewHolder holder = new ViewHolder();
            holder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            holder.tvUserName.setTypeface(appData.getFontOpenSansSemibold());
            holder.tvRequisitionId = (TextView) view.findViewById(R.id.tvRequisitionId);
            holder.tvRequisitionId.setTypeface(appData.getFontOpenSansLight());
            holder.tvUserDetail = (TextView) view.findViewById(R.id.tvUserDetail);
            holder.tvUserDetail.setTypeface(appData.getFontOpenSansLight());
            holder.tvDetails = (TextView) view.findViewById(R.id.tvDetails);
            holder.tvDetails.setTypeface(appData.getFontOpenSansSemibold());
            holder.tvDelete = (TextView) view.findViewById(R.id.tvDelete);
            // INVISIBLE hides the delete label but keeps its space in the row.
            holder.tvDelete.setVisibility(View.INVISIBLE);
            holder.pbLoader = (ProgressBar) view.findViewById(R.id.pbLoader);
            holder.ivUserProfile = (ImageView) view.findViewById(R.id.ivUserProfile);
            return holder;
        }

        private void updateHolder(MyRequest myRequest, final ViewHolder holder, final int position) {
            holder.tvUserName.setText(myRequest.getFirst_name() + " " + myRequest.getLast_name());
            holder.tvRequisitionId.setText("Requisition ID: " + myRequest.getRequisites_ref_idkey());
            if (myRequest.getProfile_img() != null && !myRequest.getProfile_img().equals("")) {
                // Picasso needs a context, so a detached fragment skips the load and the row keeps
                // its previous image.
                if (getActivity() != null) {
                    Picasso.with(getActivity())
                            .load(AppConstants.URL_IMAGE_PATH + myRequest.getProfile_img())
                            .transform(new CircleTransform())
                            .placeholder(R.drawable.ic_user_placeholder)
                            .into(holder.ivUserProfile, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    // The loader is hidden on both success and failure; a failed
                                    // load also falls back to the bordered placeholder.
                                    holder.pbLoader.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    holder.pbLoader.setVisibility(View.GONE);
                                    holder.ivUserProfile.setImageResource(R.drawable.ic_user_placeholder);
                                    holder.ivUserProfile.setBackgroundResource(R.drawable.drawable_round_black_border);
                                }
                            });
                }
            } else {
                // With no image name, the row gets the same placeholder and border as a failed
                // load, with no network call.
                holder.pbLoader.setVisibility(View.GONE);
                holder.ivUserProfile.setImageResource(R.drawable.ic_user_placeholder);
                holder.ivUserProfile.setBackgroundResource(R.drawable.drawable_round_black_border);
            }
        }
    }

}
