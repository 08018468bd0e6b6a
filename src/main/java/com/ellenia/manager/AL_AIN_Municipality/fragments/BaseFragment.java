package com.ellenia.manager.AL_AIN_Municipality.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.ellenia.manager.AL_AIN_Municipality.activity.BaseActivity;
import com.ellenia.manager.AL_AIN_Municipality.activity.DetailsActivity;
import com.ellenia.manager.AL_AIN_Municipality.model.AppConstants;
import com.ellenia.manager.AL_AIN_Municipality.model.AppData;
import com.ellenia.manager.AL_AIN_Municipality.utill.LibFile;

/**
 * Base of the requisition tabs.
 */
public class BaseFragment extends Fragment {

    protected View view;
    protected AppData appData;
    protected LibFile libFile;

    protected void initData() {
        appData = AppData.getInstance(getActivity());
        libFile = LibFile.getInstance(getActivity());
    }

    protected void initUi() {
    }

    /**
     * Renewal of an expired token is the activity's: it opens the screen again with the new one.
     */
    public void updateToken() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).updateToken();
        }
    }

    public void showOKAlertMsg(String title, String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Passes the row position and the source tab name. DetailsActivity reports back under request
     * code ACTIVITY_DETAIL_RESULT, so that the main screen reloads the lists when the details close.
     */
    public void goToDetailActivityResult(final int position, String is_from_fragment) {
        Intent intent = new Intent(getActivity(), DetailsActivity.class);
        intent.putExtra("current_position", position);
        intent.putExtra("is_from_fragment", is_from_fragment);
        startActivityForResult(intent, AppConstants.ACTIVITY_DETAIL_RESULT);
    }
}
