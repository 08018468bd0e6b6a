/*
 * Shows a list of city names in a RecyclerView and reports a tapped name to the listener given at
 * construction. Each row's text view holds its city as both text and tag, and the click handler
 * reads the name back from the tag.
 */
package com.ellenia.manager.AL_AIN_Municipality.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellenia.manager.AL_AIN_Municipality.R;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until setCityList is called. setCityList stores the
     * caller's list reference and does not refresh, so callers must call notifyDataSetChanged
     * afterwards, as CityFragment does.
     */
    ArrayList<String> cityList = new ArrayList<>();
    LayoutInflater inflater;
    CityAdapterListener cityAdapterListener;

    public CityAdapter(Context mContext, CityAdapterListener cityAdapterListener) {
        inflater = LayoutInflater.from(mContext);
        this.cityAdapterListener = cityAdapterListener;
    }

    public ArrayList<String> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<String> cityList) {
        this.cityList = cityList;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(inflater.inflate(R.layout.citylayout, parent, false));
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        holder.tv_city.setText(getCityList().get(position));
        // The tag lets the click handler recover the name from the clicked view alone, so a
        // recycled row reports the city it was most recently bound to.
        holder.tv_city.setTag(getCityList().get(position));
        holder.tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityAdapterListener.receiveCity(v.getTag().toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        return cityList.size();
    }

    public class CityViewHolder extends RecyclerView.ViewHolder {
        TextView tv_city;

        public CityViewHolder(View itemView) {
            super(itemView);
            tv_city = (TextView) itemView.findViewById(R.id.tv_city);
        }
    }

    public interface CityAdapterListener {
        public void receiveCity(String city);
    }

}
