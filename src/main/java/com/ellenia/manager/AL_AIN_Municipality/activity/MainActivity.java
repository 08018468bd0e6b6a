/*
 * Hosts the manager's home screen: a side drawer of menu rows, plus three tabs for pending,
 * approved and rejected requests, each pairing a title with a count badge. A TabLayout and a
 * ViewPager backed by MyPagerAdapter are linked in both directions, so swiping moves the tab
 * indicator and tapping a tab moves the page. Badge counts come from the sizes of the lists in
 * appData through three public update methods, and onActivityResult asks the pager adapter to
 * refresh. The drawer rows switch language through a dialog, open other screens through base-class
 * helpers, or log out after a confirmation that clears libFile's cache.
 */
package com.ellenia.manager.AL_AIN_Municipality.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ellenia.manager.AL_AIN_Municipality.R;
import com.ellenia.manager.AL_AIN_Municipality.adapters.MyPagerAdapter;
import com.ellenia.manager.AL_AIN_Municipality.model.AppConstants;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Locale;

public class MainActivity extends BaseActivity {

    private LinearLayout llDrawerIcon, llAddIcon;
    private LinearLayout llDrawer;
    private ImageView ivDrawerIc;

    private DrawerLayout mDrawerLayout;
    private LinearLayout llListOfRequest, llMyRequest, llProfile, llChangeLanguage, llLogout;
    private TextView tvProfile, tvListOfRequest, tvMyRequest, tvChangeLanguage, tvLogOut, tvHeader;
    private MyPagerAdapter adapter;
    private TextView tvPending, tvApproved, tvRejected;
    /**
     * Badge views that live inside the tab custom views. They are assigned in initUi, so the
     * update methods below must not run before it.
     */
    private TextView tvPendingCount, tvApprovedCount, tvRejectedCount;
    /**
     * Holds the most recently shown logout confirmation.
     */
    private AlertDialog dialog;
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initData();
        // initUi runs after setContentView so its view lookups find the inflated layout.
        initUi();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initUi() {
        super.initUi();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // A transparent scrim leaves the content behind an open drawer undimmed.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        llDrawer = (LinearLayout) findViewById(R.id.llDrawer);
        //To Open Menu Drawer
        llDrawerIcon = (LinearLayout) findViewById(R.id.llDrawerIcon);
        // Opening the drawer also hides the soft keyboard, so it does not cover the menu.
        llDrawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(llDrawer);
                hideSoftKeyboard();
            }
        });

        //DrawerList Items
        tvProfile = (TextView) findViewById(R.id.tvProfile);
        tvProfile.setTypeface(appData.getFontOpenSansSemibold());
        tvListOfRequest = (TextView) findViewById(R.id.tvListOfRequest);
        tvListOfRequest.setTypeface(appData.getFontOpenSansSemibold());
        tvMyRequest = (TextView) findViewById(R.id.tvMyRequest);
        tvMyRequest.setTypeface(appData.getFontOpenSansSemibold());
        tvChangeLanguage = (TextView) findViewById(R.id.tvChangeLanguage);
        tvChangeLanguage.setTypeface(appData.getFontOpenSansSemibold());
        tvLogOut = (TextView) findViewById(R.id.tvLogOut);
        tvLogOut.setTypeface(appData.getFontOpenSansSemibold());
        ivDrawerIc = (ImageView) findViewById(R.id.ivDrawerIc);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvHeader.setTypeface(appData.getFontOpenSansBold());

        //Tabs with a title and a count badge
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Each tab is built the same way: inflate item_tablayout as its custom view, set the
        // title, and keep a reference to the count view. Tabs are added as pending, approved,
        // rejected, so they sit at positions 0, 1 and 2.
        TabLayout.Tab tabPending = tabLayout.newTab();
        tabPending.setCustomView(R.layout.item_tablayout);
        TextView tvPendingName = (TextView) tabPending.getCustomView().findViewById(R.id.tvHeaderName);
        tvPendingName.setTypeface(appData.getFontOpenSansSemibold());
        tvPendingName.setText(getResources().getString(R.string.str_pending));
        tvPendingCount = (TextView) tabPending.getCustomView().findViewById(R.id.tvHeaderCount);
        tvPendingCount.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_pending_round));
        tvPendingCount.setTypeface(appData.getFontOpenSansSemibold());
        tabLayout.addTab(tabPending);

        TabLayout.Tab tabApproved = tabLayout.newTab();
        tabApproved.setCustomView(R.layout.item_tablayout);
        TextView tvApprovedName = (TextView) tabApproved.getCustomView().findViewById(R.id.tvHeaderName);
        tvApprovedName.setTypeface(appData.getFontOpenSansSemibold());
        tvApprovedName.setText(getResources().getString(R.string.str_approved));
        tvApprovedCount = (TextView) tabApproved.getCustomView().findViewById(R.id.tvHeaderCount);
        tvApprovedCount.setTypeface(appData.getFontOpenSansSemibold());
        tvApprovedCount.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_approved_round));
        tabLayout.addTab(tabApproved);

        TabLayout.Tab tabRejected = tabLayout.newTab();
        tabRejected.setCustomView(R.layout.item_tablayout);
        TextView tvRejectedName = (TextView) tabRejected.getCustomView().findViewById(R.id.tvHeaderName);
        tvRejectedName.setTypeface(appData.getFontOpenSansSemibold());
        tvRejectedName.setText(getResources().getString(R.string.str_rejected));
        tvRejectedCount = (TextView) tabRejected.getCustomView().findViewById(R.id.tvHeaderCount);
        tvRejectedCount.setTypeface(appData.getFontOpenSansSemibold());
        tvRejectedCount.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_rejected_round));
        tabLayout.addTab(tabRejected);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter receives the tab count, 3 here, so the number of pages matches the number of
        // tabs.
        adapter = new MyPagerAdapter(getSupportFragmentManager(),
                tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // With only three pages, a limit of 3 keeps both off-screen pages alive, so switching tabs
        // does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(3);
        // Swipes on the pager move the tab indicator.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
                tabLayout));
        // Taps on a tab move the pager. Unselect and reselect are ignored, so tapping the current
        // tab does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                Log.v("ALAINMunicipality", "onTabChange Listener : " + tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        llListOfRequest = (LinearLayout) findViewById(R.id.llListOfRequest);
        // Starts highlighted because the pager opens on the first page, which this row stands for.
        llListOfRequest.setBackgroundColor(Color.parseColor("#3f3e3e"));
        llListOfRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets all three drawer rows and closes the drawer. Then this row is highlighted
                // and the pager jumps to the pending tab.
                updateSelectedItems();
                llListOfRequest.setBackgroundColor(Color.parseColor("#3f3e3e"));
                viewPager.setCurrentItem(AppConstants.FRAGMENT_REQUISITIONS_PENDING);
                mDrawerLayout.closeDrawers();
            }
        });
        llMyRequest = (LinearLayout) findViewById(R.id.llMyRequest);
        // The drawer is closed before leaving, so it is shut when the user comes back.
        llMyRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawers();
                goToMyRequestActivity();
            }
        });

        llProfile = (LinearLayout) findViewById(R.id.llProfile);
        // Unlike the other rows, this one opens the profile without closing the drawer.
        llProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToProfileActivity();
            }
        });

        llChangeLanguage = (LinearLayout) findViewById(R.id.llChangeLanguage);
        llChangeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawers();
                // Index 0 is English, and any other index is taken as Arabic by the click handler
                // below.
                final String[] items = new String[]{"English", "العربية"};
                ListAdapter adapter = new ArrayAdapter<String>(
                        getApplicationContext(),
                        R.layout.list_row_dialog,
                        items) {
                    // One holder field is shared by all rows. It is reassigned on every getView
                    // call, so it always points at the row being bound.
                    ViewHolder holder;

                    class ViewHolder {
                        ImageView icon;
                        TextView title;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // A recycled row keeps its holder in the tag, so the child views are
                        // looked up only when a row is first inflated.
                        if (convertView == null) {
                            convertView = inflater.inflate(R.layout.list_row_dialog, null);
                            holder = new ViewHolder();
                            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                            holder.title = (TextView) convertView.findViewById(R.id.title);
                            convertView.setTag(holder);
                        } else {
                            holder = (ViewHolder) convertView.getTag();
                        }
                        holder.title.setText(items[position]);
                        holder.title.setTypeface(appData.getFontOpenSansBold());
                        return convertView;
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("");
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The choice is persisted first, then applied to the resources, then the
                        // activity restarts, so the new screen is drawn with the new strings.
                        if (item == 0) {
                            libFile.setUserCurrentLocale("en");
                            changeLocale("en");
                            restartMainActivity();
                        } else {
                            libFile.setUserCurrentLocale("ar");
                            changeLocale("ar");
                            restartMainActivity();
                        }
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        llLogout = (LinearLayout) findViewById(R.id.llLogout);
        llLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawers();
                dialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle("")
                        .setMessage("Are you sure you want to logout?")
                        .setIcon(R.drawable.ic_launcher)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        // libFile's cache is cleared before LoginActivity starts,
                                        // and this activity finishes so back does not return to
                                        // it.
                                        libFile.clearCache();
                                        dialog.cancel();
                                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                        // Called right after startActivity and finish, so the
                                        // slide animation replaces the default transition.
                                        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_right_to_left);
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.cancel();
                                    }
                                }).show();
            }
        });
    }

    /**
     * Resets only the list, my-request and profile rows to the drawer background. The language and
     * logout rows are never highlighted, so they are left alone.
     */
    private void updateSelectedItems() {
        mDrawerLayout.closeDrawers();
        llListOfRequest.setBackgroundColor(getResources().getColor(R.color.color_bg_drawer));
        llMyRequest.setBackgroundColor(getResources().getColor(R.color.color_bg_drawer));
        llProfile.setBackgroundColor(getResources().getColor(R.color.color_bg_drawer));
    }

    /**
     * Same approach as the login screen: sets the JVM default locale and updates the base
     * context's resources. The visible strings change only after the restart the caller triggers.
     */
    public void changeLocale(String locale) {
        Locale newLocale = new Locale(locale);
        Locale.setDefault(newLocale);
        Configuration config = new Configuration();
        config.locale = newLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onBackPressed() {
        // Back closes an open start-edge drawer first. Only when it is already closed does back
        // finish this activity.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            finish();
        }
    }

    /**
     * Shows the current size of the pending list, so four pending items give the badge "4". The
     * approved and rejected methods below work the same way on their own lists.
     */
    public void updatePendingCount() {
        tvPendingCount.setText(appData.getAlPendingMyRequest().size() + "");
    }

    public void updateApprovedCount() {
        tvApprovedCount.setText(appData.getAlApprovedMyRequest().size() + "");
    }

    public void updateRejectedCount() {
        tvRejectedCount.setText(appData.getAlRejectedMyRequest().size() + "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("ALAINMunicipality", "onActivity Result Called");
        // The pages are refreshed on every result, whatever the request or result code.
        adapter.notifyDataSetChanged();

    }

}
