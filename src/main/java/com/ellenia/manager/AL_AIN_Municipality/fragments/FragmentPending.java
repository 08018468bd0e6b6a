/*
 * Keeps a pull-to-refresh list of pending requests in step with the server. The list is fetched
 * when the view is built, when the page becomes visible after that, on a swipe, through updateData
 * and after a successful delete. A GET response clears and refills the list that appData returns,
 * then tells the adapter and asks MainActivity to update its pending count. Each row has a delete
 * control that asks for confirmation, then posts a delete approval for that row's requisition key.
 * OkHttp callbacks run off the main thread, so every UI change goes through a view post or
 * runOnUiThread, and a server code of "199" calls updateToken.
 */
package com.ellenia.manager.AL_AIN_Municipality.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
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
import com.ellenia.manager.AL_AIN_Municipality.activity.MainActivity;
import com.ellenia.manager.AL_AIN_Municipality.model.AppConstants;
import com.ellenia.manager.AL_AIN_Municipality.model.MyRequest;
import com.ellenia.manager.AL_AIN_Municipality.utill.CircleTransform;
import com.ellenia.manager.AL_AIN_Municipality.utill.ParseJson;
import com.ellenia.manager.AL_AIN_Municipality.utill.UpdateableFragment;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for FragmentPending page
 */

public class FragmentPending extends BaseFragment implements UpdateableFragment {
    private ListView lvRequisitions;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Built in initData over the list from appData.getAlPendingMyRequest; a refresh changes that
     * list's contents through the same getter, then calls notifyDataSetChanged.
     */
    private RequisitionsAdapter adapter;
    /**
     * Holds the most recent delete confirmation dialog; a new click replaces it.
     */
    private AlertDialog dialog;
    private TextView tvNoDataFound;
    /**
     * Set only in onCreateView, so setUserVisibleHint does not start a fetch before
     * swipeRefreshLayout exists, since the fetch would call post on it.
     */
    private boolean isAttached = false;
    /**
     * Spinner shown by asyncDelete and dismissed in its callbacks; the field is shared, so a
     * second delete replaces the reference to the first spinner.
     */
    private KProgressHUD hud;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment_approved layout is inflated with no parent, and initData must run before
        // initUi because initUi sets the adapter that initData creates.
        super.onCreateView(inflater, container, savedInstanceState);
        isAttached = true;
        view = inflater.inflate(R.layout.fragment_approved, null);
        initData();
        initUi();
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // Resource 0 is passed because getView inflates item_list_approve itself.
        adapter = new RequisitionsAdapter(getActivity(), 0, appData.getAlPendingMyRequest());
    }

    @Override
    protected void initUi() {
        super.initUi();
        lvRequisitions = (ListView) view.findViewById(R.id.lvRequisitions);

        lvRequisitions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position and the label "Pending" go to the base class's detail
                // navigation.
                goToDetailActivityResult(position, "Pending");
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Posted so the refresh indicator is set once the layout is attached, showing it during
        // the first fetch that updateListView starts below.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asyncRequisitionPending();
            }
        });
        lvRequisitions.setAdapter(adapter);
        tvNoDataFound = (TextView) view.findViewById(R.id.tvNoDataFound);
        tvNoDataFound.setTypeface(appData.getFontOpenSansLight());
        tvNoDataFound.setVisibility(View.GONE);
        // Starts the first fetch as soon as the views are ready.
        updateListView();
    }

    @Override
    public void updateData() {
        // Hook from UpdateableFragment; it reloads from the server rather than only redrawing.
        updateListView();
    }

    /**
     * Fetches the pending list with a new OkHttpClient on each call, sending the user token as a
     * Bearer value in the "Auth" header.
     */
    private void asyncRequisitionPending() {
        final OkHttpClient client = new OkHttpClient();
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        Request request = new Request.Builder()
                .url(AppConstants.URL_MAIN + AppConstants.URL_PENDING)
                .addHeader("content-type", "application/json")
                .addHeader("Auth", "Bearer " + libFile.getUserToken())
                .addHeader("cache-control", "no-cache")
                .build();
        Log.v("ALAINMunicipality", "URL asyncRequisitionPending : " + request.url());

        // enqueue runs the callbacks on a background thread, which is why each branch below hops
        // to the UI thread before touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only the indicator is turned off; the list keeps its
                // previous contents and no message is shown.
                e.printStackTrace();
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx reply is closed and routed to onFailure, so it ends the same way as a
                // network error.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                // The body is read here on the background thread; the string is then handed to the
                // UI thread.
                final String responseString = response.body().string();
                Log.v("ALAINMunicipality", "onResponse asyncRequisitionPending : " + responseString);

                // If the fragment has no activity when the reply arrives, the reply is dropped and
                // the indicator is left as it is.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                // A success reply without "data" only stops the indicator. A reply
                                // without a "code" key makes getString throw, and the catch below
                                // only prints the error.
                                if (jsonObject.has("status") && jsonObject.getString("status").equals("success")) {
                                    if (jsonObject.has("data")) {
                                        // The list is cleared and refilled in place, not replaced,
                                        // so the adapter sees the new items.
                                        appData.getAlPendingMyRequest().clear();
                                        appData.getAlPendingMyRequest().addAll(ParseJson.parseMyRequestList(responseString).getAlMyRequests());

                                        // For example, a reply with zero items shows the no-data
                                        // label over an empty list.
                                        if (appData.getAlPendingMyRequest().size() == 0) {
                                            tvNoDataFound.setVisibility(View.VISIBLE);
                                        } else {
                                            tvNoDataFound.setVisibility(View.GONE);
                                        }
                                        // MainActivity's pending count is updated only after the
                                        // adapter has been told about the new contents.
                                        adapter.notifyDataSetChanged();
                                        if(getActivity() != null) {
                                            ((MainActivity) getActivity()).updatePendingCount();
                                        }
                                    }
                                } else if (jsonObject.getString("code").equals("199")) {
                                    updateToken();
                                } else {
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
     * Single entry point for reloading, used by initUi, updateData, setUserVisibleHint and a
     * successful delete.
     */
    public void updateListView() {
        asyncRequisitionPending();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager can call this before onCreateView; the isAttached check keeps the fetch from
        // running then.
        super.setUserVisibleHint(isVisibleToUser);
        Log.v("ALAINMunicipality", "Fragment Pending setUserVisibleHint" + isVisibleToUser);
        if (isAttached && isVisibleToUser) {
            Log.v("ALAINMunicipality", "Fragment Pending setUserVisibleHint");
            updateListView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("ALAINMunicipality", "Fragment Pending onResume");
    }

    /**
     * Keeps one inflated row view per position in a SparseArray instead of using the convertView
     * passed in by ListView.
     */
    class RequisitionsAdapter extends ArrayAdapter<MyRequest> {

        ArrayList<MyRequest> myList;
        private LayoutInflater inflater;
        SparseArray<View> map;

        public RequisitionsAdapter(final Context context, final int resource, final ArrayList<MyRequest> myList) {
            // No list goes to the superclass; the row count comes from myList through getCount.
            super(context, resource);
            this.myList = myList;
            map = new SparseArray<>();
            // The inflater is only set when an activity is present; getView uses it without
            // checking.
            if (getActivity() != null) {
                this.inflater = LayoutInflater.from(getActivity());
            }
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, otherwise its size.
            return myList != null && myList.size() != 0 ? myList.size() : 0;
        }

        public ArrayList<MyRequest> getMyList() {
            return myList;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder;
            // The supplied convertView is overwritten by the cached view for this position, so
            // each position keeps its own row for the adapter's lifetime.
            convertView = map.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_approve, parent, false);
                viewHolder = initHolder(convertView, position);
                convertView.setTag(viewHolder);
                map.put(position, convertView);
            } else {
                // The holder is taken from the cached view's tag, which was set when that view was
                // inflated.
                viewHolder = (ViewHolder) map.get(position).getTag();
            }
            // Binding runs on every call, so a row cached before a refresh still shows the item
            // now at its position.
            updateHolder(myList.get(position), viewHolder, position);
            return convertView;
        }

        private ViewHolder initHolder(final View view, final int position) {
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            viewHolder.tvUserName.setTypeface(appData.getFontOpenSansSemibold());
            viewHolder.tvRequisitionId = (TextView) view.findViewById(R.id.tvRequisitionId);
            viewHolder.tvRequisitionId.setTypeface(appData.getFontOpenSansLight());
            viewHolder.tvUserDetail = (TextView) view.findViewById(R.id.tvUserDetail);
            viewHolder.tvUserDetail.setTypeface(appData.getFontOpenSansLight());
            viewHolder.tvDetails = (TextView) view.findViewById(R.id.tvDetails);
            viewHolder.tvDetails.setTypeface(appData.getFontOpenSansSemibold());

            viewHolder.tvDelete = (TextView) view.findViewById(R.id.tvDelete);
            viewHolder.tvDelete.setTypeface(appData.getFontOpenSansSemibold());
            // The position is stored as a string tag; because each row view belongs to one
            // position, the tag stays correct.
            viewHolder.tvDelete.setTag("" + position);
            viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = Integer.parseInt(v.getTag().toString());
                    dialog = new AlertDialog.Builder(getActivity())

                            .setTitle("")
                            .setMessage("Are you sure you want to delete?")
                            .setIcon(R.drawable.ic_launcher)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int whichButton) {
                                            dialog.dismiss();
                                            try {
                                                // The key is read from myList when Yes is pressed,
                                                // so it follows the list's contents at that moment.
                                                asyncDelete(myList.get(pos).getRequisites_ref_idkey());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int whichButton) {
                                            dialog.cancel();
                                        }
                                    }).show();
                }
            });

            viewHolder.pbLoader = (ProgressBar) view.findViewById(R.id.pbLoader);
            viewHolder.ivUserProfile = (ImageView) view.findViewById(R.id.ivUserProfile);
            return viewHolder;
        }

        /**
         * Sets the full name and requisition ID, then either shows the placeholder with a round
         * border when there is no image name, or loads the image through Picasso with a circular
         * transform.
         */
        private void updateHolder(final MyRequest request, final ViewHolder viewHolder, final int position) {
            viewHolder.tvUserName.setText(request.getFirst_name() + " " + request.getLast_name());
            viewHolder.tvRequisitionId.setText("Requisition ID: " + request.getRequisites_ref_idkey());

            if (request.getProfile_img() == null || request.getProfile_img().equals("")) {
                viewHolder.pbLoader.setVisibility(View.GONE);
                viewHolder.ivUserProfile.setImageResource(R.drawable.ic_user_placeholder);
                viewHolder.ivUserProfile.setBackgroundResource(R.drawable.drawable_round_black_border);
            } else {
                // With no activity, no image is loaded and the progress bar keeps its current
                // visibility.
                if (getActivity() != null) {
                    Picasso.with(getActivity()).load(AppConstants.URL_IMAGE_PATH + request.getProfile_img())
                            .transform(new CircleTransform())
                            .placeholder(R.drawable.ic_user_placeholder).into(viewHolder.ivUserProfile, new com.squareup.picasso.Callback() {

                        @Override
                        public void onSuccess() {
                            viewHolder.pbLoader.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // A failed load falls back to the same placeholder and border as a row
                            // with no image.
                            viewHolder.pbLoader.setVisibility(View.GONE);
                            viewHolder.ivUserProfile.setImageResource(R.drawable.ic_user_placeholder);
                            viewHolder.ivUserProfile.setBackgroundResource(R.drawable.drawable_round_black_border);
                        }
                    });
                }
            }
        }

        /**
         * Views looked up once per inflated row in initHolder and reused on later binds.
         */
        public class ViewHolder {

            TextView tvUserName;
            TextView tvRequisitionId;
            TextView tvUserDetail;
            TextView tvDetails;
            TextView tvDelete;
            ProgressBar pbLoader;
            ImageView ivUserProfile;
        }
    }

    /**
     * Shows a blocking spinner, then posts a body like {"ref_idkey": key, "approval": "delete"}
     * with the same token headers as the list fetch.
     */
    private void asyncDelete(String requisites_ref_idkey) throws JSONException {
        OkHttpClient client = new OkHttpClient();
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setWindowColor(getResources().getColor(R.color.loader_color))
                .show();
        Log.v("ALAINMunicipality", "Key : " + requisites_ref_idkey);
        JSONObject json = new JSONObject();
        json.put("ref_idkey", requisites_ref_idkey);
        json.put("approval", "delete");

        // The body is sent with the AppConstants.JSON media type.
        RequestBody body = RequestBody.create(AppConstants.JSON, json.toString());
        Request request = new Request.Builder()
                .url(AppConstants.URL_MAIN + AppConstants.URL_AR_DOWN)
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("Auth", "Bearer " + libFile.getUserToken())
                .addHeader("cache-control", "no-cache")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A failed delete only dismisses the spinner; no alert is shown and the list is
                // not reloaded.
                hud.dismiss();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx reply is closed and treated as a failure, so the spinner is dismissed
                // the same way.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code : " + response));
                    return;
                }

                final String responseString = response.body().string();
                Log.v("ALAINMunicipality", "onResponse asyncDelete : " + responseString);
                // With no activity attached, the reply is not handled and the spinner is not
                // dismissed here.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                            // A reply without success status and without a "code" key makes
                            // getString throw, and the catch then shows the same unavailable
                            // message as an unknown code.
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                if (jsonObject.has("status") && jsonObject.getString("status").equals("success")) {
                                    // A successful delete reloads the list through updateListView.
                                    if (jsonObject.has("data")) {
                                        updateListView();
                                    }
                                } else if (jsonObject.getString("code").equals("199")) {
                                    updateToken();
                                } else {
                                    showOKAlertMsg("", "Sorry server instance is unavailable.");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showOKAlertMsg("", "Sorry server instance is unavailable.");
                            }
                        }
                    });
                }
            }
        });
    }
}
