/*
 * Shows a static terms and conditions layout whose back icon closes the screen, with the icon
 * swapped for its Arabic image when the saved locale is "ar".
 */
package com.ellenia.manager.AL_AIN_Municipality.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.ellenia.manager.AL_AIN_Municipality.R;
import com.ellenia.manager.AL_AIN_Municipality.utill.LibFile;

public class TermsCondition extends AppCompatActivity {

    ImageView ivBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The class extends AppCompatActivity rather than BaseActivity, so the locale is read
        // straight from the LibFile instance; any locale other than exactly "ar" keeps the
        // layout's default icon.
        if(LibFile.getInstance(this).getUserCurrentLocale().equals("ar")){
            ivBack.setImageResource(R.drawable.ic_back_icon_ar);
        }

    }
}
