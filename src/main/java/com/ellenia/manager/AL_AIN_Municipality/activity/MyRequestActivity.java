/*
 * Shows the signed-in user's requests in a pull-to-refresh list and reloads them from the server
 * on creation, on each resume and on each swipe. initData builds the adapter over the shared list
 * held by appData, initUi wires the views and starts a fetch, and apiCallGetMyRequest replaces
 * that shared list's contents when the server answers with success and data, then notifies the
 * adapter. Network callbacks arrive on an OkHttp background thread, so every view change is posted
 * to the refresh layout or run through runOnUiThread. Tapping a row opens the detail screen with
 * its position and the "myRequest" tag, and the plus button opens the add screen.
 */
package com.ellenia.manager.AL_AIN_Municipality.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenia.manager.AL_AIN_Municipality.R;
import com.ellenia.manager.AL_AIN_Municipality.model.AppConstants;
import com.ellenia.manager.AL_AIN_Municipality.adapters.MyRequestAdapter;
import com.ellenia.manager.AL_AIN_Municipality.model.MyRequestList;
import com.ellenia.manager.AL_AIN_Municipality.utill.ParseJson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRequestActivity extends BaseActivity {

    private LinearLayout llBack;
    private LinearLayout llPlus;
    private TextView tvAppBarTxt;
    private TextView tvNoDataFound;
    private MyRequestAdapter adapter;
    private MyRequestList myRequestList;
    private ListView lvMyRequest;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_request);
        // initData must run first, because initUi hands the adapter to the list view and would
        // otherwise pass it a null adapter.
        initData();
        initUi();
    }

    @Override
    protected void initData() {
        super.initData();
        // The adapter reads appData's list directly, so later clear/addAll calls on that same list
        // change what it shows once notifyDataSetChanged is called.
        adapter = new MyRequestAdapter(this, 0, appData.getAlMyRequest());

    }

    @Override
    protected void initUi() {
        super.initUi();
        llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvAppBarTxt = (TextView) findViewById(R.id.tvAppBarTxt);
        if (tvAppBarTxt != null) {
            tvAppBarTxt.setTypeface(appData.getFontOpenSansBold());
        }
        tvNoDataFound = (TextView) findViewById(R.id.tvNoDataFound);
        if (tvNoDataFound != null) {
            tvNoDataFound.setTypeface(appData.getFontOpenSansLight());
        }
        assert tvNoDataFound != null;
        // The empty-state label starts hidden, and only a successful response with an empty list
        // shows it.
        tvNoDataFound.setVisibility(View.GONE);
        lvMyRequest = (ListView) findViewById(R.id.lvMyRequest);
        if (lvMyRequest != null) {
            lvMyRequest.setAdapter(adapter);
        }
        llPlus = (LinearLayout) findViewById(R.id.llPlus);
        llPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAddRequisitionActivity();
            }
        });
        lvMyRequest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goToDetailActivity(position, "myRequest");
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Posting defers the spinner until the main thread's queue reaches it, after this initUi
        // pass has finished.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);

            }
        });

        // A pull gesture refetches, and the spinner is stopped in both network callbacks.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        apiCallGetMyRequest();
                    }
                }
        );

        apiCallGetMyRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Android also calls onResume right after onCreate, so this request follows the one
        // started in initUi, and the list is reloaded each time the screen returns to the
        // foreground.
        apiCallGetMyRequest();
    }

    private void apiCallGetMyRequest() {
        OkHttpClient client = new OkHttpClient();
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);

            }
        });
        // The token from libFile goes in an "Auth" header as "Bearer <token>", and no-cache asks
        // for a fresh list each time.
        Request request = new Request.Builder()
                .url(AppConstants.URL_MAIN + AppConstants.URL_MY_REQUEST)
                .addHeader("content-type", "application/json")
                .addHeader("Auth", "Bearer " + libFile.getUserToken())
                .addHeader("cache-control", "no-cache")
                .build();

        Log.v("FleetApp", "URL apiCallGetMyRequest : " + request.url());

        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, not the main
        // thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);

                    }
                });
                Log.v("FleetApp", "onResponse apiCallGetMyRequest : ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The spinner is stopped before the status check, so it also stops for non-2xx
                // replies and for bad JSON.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);

                    }
                });
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                // The body is read off the main thread, and only parsing and view updates move to
                // the UI thread.
                final String responseString = response.body().string();
                Log.v("FleetApp", "onResponse apiCallGetMyRequest : " + responseString);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // Only status "success" with a "data" key replaces the list; a success
                            // without "data" leaves the current rows as they are.
                            if (jsonObject.has("status") &&
                                    jsonObject.getString("status").equals("success")) {
                                if (jsonObject.has("data")) {
                                    // Clearing and then adding keeps the same list instance the
                                    // adapter holds; assigning a new list would leave the adapter
                                    // showing the old one.
                                    appData.getAlMyRequest().clear();
                                    appData.getAlMyRequest().addAll(ParseJson.parseMyRequestList(responseString).getAlMyRequests());
                                    if (appData.getAlMyRequest().size() == 0) {
                                        tvNoDataFound.setVisibility(View.VISIBLE);
                                    } else {
                                        tvNoDataFound.setVisibility(View.GONE);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (jsonObject.getString("code").equals("199")) {
                                // A non-success reply carrying code "199" goes to updateToken; if
                                // "code" is missing, getString throws and the catch below only
                                // prints the error.
                                updateToken();
                            } else {
                                showSnackBarMessage("Sorry server instance is unavailable.");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
