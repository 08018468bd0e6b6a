/*
 * Confirmation screen that shows the requisition id passed in by the caller, with two controls
 * that both close it and return to the previous activity. initData reads the intent extras, so it
 * must run before initUi, which puts the id into its TextView.
 */
package com.ellenia.manager.AL_AIN_Municipality.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellenia.manager.AL_AIN_Municipality.R;

public class ThankYouActivity extends BaseActivity {

    private LinearLayout llBack;
    private TextView tvBack;
    private TextView tvThankyou;
    private TextView tvRequisitionId;
    private TextView tvRequisitionIdData;
    private String approvalData;
    private String requisitionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        initData();
        initUi();
    }

    @Override
    protected void initData() {
        super.initData();
        // getStringExtra returns null for a missing key, so an absent extra leaves these fields
        // null rather than failing here.
        approvalData = getIntent().getStringExtra("approval_data");
        requisitionId = getIntent().getStringExtra("requisition_id");
    }

    @Override
    protected void initUi() {
        super.initUi();
        llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setTypeface(appData.getFontOswaldRegular());
        // Both llBack and tvBack call finish(), so either one ends this screen without starting
        // any other activity.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvThankyou = (TextView) findViewById(R.id.tvThankyou);
        tvThankyou.setTypeface(appData.getFontOpenSansSemibold());

        tvRequisitionId = (TextView) findViewById(R.id.tvRequisitionId);
        tvRequisitionId.setTypeface(appData.getFontOpenSansSemibold());

        tvRequisitionIdData = (TextView) findViewById(R.id.tvRequisitionIdData);
        tvRequisitionIdData.setTypeface(appData.getFontOpenSansSemibold());
        // Only the requisition id is shown as data; the labels above only get their fonts from
        // appData.
        tvRequisitionIdData.setText(requisitionId);
    }
}
