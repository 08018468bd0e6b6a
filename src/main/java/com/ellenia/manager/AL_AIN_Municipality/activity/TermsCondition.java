package com.ellenia.manager.AL_AIN_Municipality.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.ellenia.manager.AL_AIN_Municipality.R;
import com.ellenia.manager.AL_AIN_Municipality.utill.LibFile;

/**
 * Static terms screen. It extends AppCompatActivity directly, so it reads the locale through
 * LibFile.
 */
public class TermsCondition extends AppCompatActivity {

    ImageView iv_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);
        iv_back  = (ImageView) findViewById(R.id.ivBack);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Only the "ar" locale swaps in its own back icon. All other locales keep the layout
        // default.
        if(LibFile.getInstance(this).getUserCurrentLocale().equals("ar")){
            iv_back.setImageResource(R.drawable.ic_back_icon_ar);
        }

    }
}
