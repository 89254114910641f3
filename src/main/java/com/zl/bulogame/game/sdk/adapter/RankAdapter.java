/*
 * Backs a ranking list: setRanks copies RankInfo records into the adapter's own list, and getView
 * binds each record's nickname, its score with a 分 suffix, and its rank to a recycled row. Views
 * are looked up by name through MResource and cached in a ViewHolder stored as the row's tag.
 */
package com.zl.bulogame.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zl.bulogame.game.sdk.po.RankInfo;
import com.zl.bulogame.game.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 排行榜Adapter
 */
public class RankAdapter extends BaseAdapter {
    
    private static final String TAG = "RankAdapter";

    private Context mContext;
    private LayoutInflater mInflater;

    private List<RankInfo> mRanks;

    public RankAdapter(Context context) {
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRanks = new ArrayList<RankInfo>();
    }

    @Override
    public int getCount() {
        return mRanks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a RankInfo; callers that need the record must take it
        // from the data they passed to setRanks.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewHolder;

        // A row is inflated and its views cached only when no recycled view is given.
        if (convertView == null) {
            convertView = mInflater.inflate(MResource.getIdByName(mContext, "layout", "competition_other_rank_item_v2"), null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "tv_name"));
            viewHolder.rank = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "tv_rank"));
            viewHolder.score = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "tv_score"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RankInfo rankInfo = mRanks.get(position);
        // Concatenating with "" turns a null nickname into the text "null" rather than passing
        // null to setText.
        viewHolder.name.setText(rankInfo.getNickname() + "");
        viewHolder.rank.setText("");
        viewHolder.score.setText(rankInfo.getScore() + "分");
        // Concatenating with "" makes a String whatever type getRank returns, so setText shows it
        // as text.
        viewHolder.rank.setText(rankInfo.getRank() + "");
        return convertView;
    }

    /**
     * Replaces the contents without notifying the list, so call notifyDataSetChanged afterwards.
     */
    public void setRanks(List<RankInfo> ranks) {
        mRanks.clear();
        mRanks.addAll(ranks);
    }

    static class ViewHolder {
        TextView rank;
        TextView name;
        TextView score;
    }
}
