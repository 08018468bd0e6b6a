/*
 * Binds request records into list rows showing the requester's full name, requisition ID, comment
 * and a circular profile picture loaded with Picasso. getView builds each row once per position,
 * caches it in a SparseArray with its ViewHolder stored as the view's tag, and rebinds the record
 * through updateHolder on every call. The row count comes from the list passed to the constructor,
 * not from ArrayAdapter's own storage, which stays empty.
 */
package com.ellenia.manager.AL_AIN_Municipality.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellenia.manager.AL_AIN_Municipality.R;
import com.ellenia.manager.AL_AIN_Municipality.model.AppConstants;
import com.ellenia.manager.AL_AIN_Municipality.model.AppData;
import com.ellenia.manager.AL_AIN_Municipality.model.MyRequest;
import com.ellenia.manager.AL_AIN_Municipality.utill.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyRequestAdapter extends ArrayAdapter<MyRequest> {
    ArrayList<MyRequest> myList;
    /**
     * Row views keyed by list position. getView ignores convertView and reuses only the view
     * cached for the same position, so each position keeps its own view for the adapter's
     * lifetime.
     */
    SparseArray<View> map;
    private LayoutInflater inflater;
    private AppData appData;

    public MyRequestAdapter(Context context, int resource, ArrayList<MyRequest> myList) {
        super(context, resource);
        this.myList = myList;
        map = new SparseArray<>();
        appData=AppData.getInstance(context);
        if (getContext() != null) {
            inflater = LayoutInflater.from(getContext());
        }
    }

    @Override
    public int getCount() {
        // Returns 0 for both a null list and an empty one, so the list view shows no rows before
        // data arrives.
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
        View view = map.get(position);
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_approve, parent, false);
            holder = initHolder(view, position);
            view.setTag(holder);
            map.put(position, view);
        } else {
            // A cached view always carries the holder set as its tag when it was first inflated,
            // so this cast holds.
            holder = (ViewHolder) map.get(position).getTag();
        }
        // Rebinding on every call, even for a cached view, keeps the row in step with the record
        // now at that position.
        updateHolder(myList.get(position), holder, position);
        return view;
    }

    public class ViewHolder {

        TextView tvUserName;
        TextView tvRequisitionId, tvUserDetail, tvDetails, tvDelete;
        ImageView ivUserProfile;
        ProgressBar pbLoader;
        RelativeLayout rlContainer;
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
        holder.pbLoader = (ProgressBar) view.findViewById(R.id.pbLoader);
        holder.rlContainer = (RelativeLayout) view.findViewById(R.id.rlContainer);
        // The container is hidden in every row this adapter builds.
        holder.rlContainer.setVisibility(RelativeLayout.GONE);
        holder.ivUserProfile = (ImageView) view.findViewById(R.id.ivUserProfile);
        return holder;
    }

    private void updateHolder(MyRequest myRequest, final ViewHolder holder, final int position) {
        holder.tvUserName.setText(myRequest.getFirst_name() + " " + myRequest.getLast_name());
        holder.tvRequisitionId.setText("Requisition ID: " + myRequest.getRequisites_ref_idkey());
        // Picasso runs only for a non-empty image name, which is appended to the image base path.
        // For example, the name "a.png" is loaded from URL_IMAGE_PATH followed by "a.png".
        if (myRequest.getProfile_img() != null && !myRequest.getProfile_img().equals("")) {
            Picasso.with(getContext())
                    .load(AppConstants.URL_IMAGE_PATH + myRequest.getProfile_img())
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.ic_user_placeholder)
                    .into(holder.ivUserProfile, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.pbLoader.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.pbLoader.setVisibility(View.GONE);
                            holder.ivUserProfile.setImageResource(R.drawable.ic_user_placeholder);
                            holder.ivUserProfile.setBackgroundResource(R.drawable.drawable_round_black_border);
                        }
                    });
        } else {
            // With no image name the loader is hidden at once and a different placeholder drawable
            // is set, with no network call.
            holder.pbLoader.setVisibility(View.GONE);
            holder.ivUserProfile.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_place_holder_propic));
        }
        holder.tvUserDetail.setText(myRequest.getComment());
    }

}
