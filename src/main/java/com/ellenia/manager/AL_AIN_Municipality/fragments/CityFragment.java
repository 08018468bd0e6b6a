/*
 * Shows a dialog that fetches city names from the server and lists them through CityAdapter. When
 * a city is tapped, it passes the city and a request code from the fragment arguments to the
 * hosting activity, then dismisses itself. onCreateView builds the list and starts the request.
 * The OkHttp callback runs off the main thread, fills cityList and posts every view change to the
 * UI thread. On success the dialog is widened to the screen's width; on failure, a non-success
 * status or a parsing error, the empty-status label is shown instead.
 */
package com.ellenia.manager.AL_AIN_Municipality.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellenia.manager.AL_AIN_Municipality.R;
import com.ellenia.manager.AL_AIN_Municipality.model.AppConstants;
import com.ellenia.manager.AL_AIN_Municipality.adapters.CityAdapter;
import com.ellenia.manager.AL_AIN_Municipality.utill.LibFile;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog that shows the list of cities.
 * Activities that contain this fragment must implement the
 * {@link CityFragment.OnListFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class CityFragment extends DialogFragment implements CityAdapter.CityAdapterListener {


    private CityAdapter adapter;
    /**
     * Interface that passes the selected city to the hosting activity
     */
    private OnListFragmentInteractionListener mListener;

    RecyclerView recyclerView;
    private TextView tv_emptystatus;
    private ProgressBar pb_loader;
    /**
     * Stays an empty string when there are no arguments. If arguments exist but lack the "code"
     * key, getString returns null and that null is stored.
     */
    private String requestCode = "";
    private ArrayList<String> cityList;

    /**
     * Empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CityFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            requestCode = getArguments().getString("code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city_list, container, false);


        Context context = view.getContext();
        tv_emptystatus = (TextView) view.findViewById(R.id.tv_emptystatus);
        tv_emptystatus.setVisibility(View.INVISIBLE);
        pb_loader = (ProgressBar) view.findViewById(R.id.pb_loader);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CityAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        // Filled on the network thread in onResponse and handed to the adapter only on the UI
        // thread.
        cityList = new ArrayList<>();


        // Window features can only be requested before the dialog's content is added, so the title
        // bar is removed here while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getCityList();


        return view;
    }

    /**
     * Sizes and centres the dialog window. It is called after the list loads with the screen width
     * and WRAP_CONTENT height, so the dialog spans the screen and grows to fit its rows.
     */
    public void setLayoutOnWindow(int width, int height) {
        Window window = getDialog().getWindow();
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);

    }

    /**
     * Fetch the list of cities from the server
     */

    private void getCityList() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(AppConstants.URL_MAIN + AppConstants.URL_CITY)
                .addHeader("content-type", "application/json")
                .addHeader("Accept-Language", LibFile.getInstance(getActivity()).getUserCurrentLocale())
                .build();
        Log.d("RequisitionApp", "Headers" + request.headers().toString());
        // The loader is shown before the call is queued; each outcome below hides it.
        pb_loader.setVisibility(View.VISIBLE);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls onFailure on a background thread, so the view change is posted to
                // the progress bar's message queue to run on the UI thread.
                pb_loader.post(new Runnable() {
                    @Override
                    public void run() {
                        pb_loader.setVisibility(View.INVISIBLE);
                        tv_emptystatus.setVisibility(View.VISIBLE);
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog may be dismissed, or the screen left, before the answer arrives.
                final Activity activity = getActivity();
                if (activity == null) {
                    // Closing releases the unread response before leaving with no activity to
                    // update.
                    response.close();
                    return;
                }
                try {
                    // Loader and label are hidden before the body is parsed; any later error or
                    // non-success status shows the label again.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_emptystatus.setVisibility(View.INVISIBLE);
                            pb_loader.setVisibility(View.INVISIBLE);
                        }
                    });


                    final JSONObject object = new JSONObject(response.body().string());
                    Log.d("RequisitionApp", "response" + object.toString());

                    if (object.getString("status").equals("success")) {
                        // The "data" value is read as text and parsed again as an array. Each
                        // element's toString becomes one row, so ["X","Y"] gives the two rows X
                        // and Y.
                        JSONArray array = new JSONArray(object.getString("data"));
                        for (int i = 0; i < array.length(); i++) {
                            cityList.add(array.get(i).toString());
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The dialog may be gone by the time this runs, so it returns
                                // before touching the adapter or the window.
                                if (getDialog() == null) {
                                    return;
                                }
                                adapter.setCityList(cityList);
                                adapter.notifyDataSetChanged();
                                Point screenSize = new Point();
                                activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
                                // screenSize.x is the display width in pixels, making the dialog
                                // as wide as the screen.
                                setLayoutOnWindow(screenSize.x, WindowManager.LayoutParams.WRAP_CONTENT);
                            }

                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_emptystatus.setVisibility(View.VISIBLE);
                            }
                        });

                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_emptystatus.setVisibility(View.VISIBLE);
                        }
                    });

                }


            }
        });


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching throws if the host activity does not implement the listener, so the dialog
        // cannot be used where a selection has nowhere to go.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void receiveCity(String city) {
        // String.valueOf turns a null requestCode into the text "null". dismiss runs only after
        // the host has received the result.
        mListener.onListFragmentInteraction(city, String.valueOf(requestCode));
        dismiss();
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to receive the selected city together with the request code.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(String city, String requestCode);
    }
}
