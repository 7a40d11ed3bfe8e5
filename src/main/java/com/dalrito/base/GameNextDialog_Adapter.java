/*
 * List adapter for daily training rows. setData takes the list and works out each row's mode name
 * in advance. getView builds each row's text from the name, the time with the min suffix and the
 * difficulty with its prefix, and shows a complete or incomplete icon. Rows reuse recycled views
 * through a ViewHolder kept in the view's tag.
 */
package com.dalrito.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrito.data.DailyData;
import com.dalrito.kada.R;
import com.dalrito.library.Parameter;

import java.util.ArrayList;

public class GameNextDialog_Adapter extends BaseAdapter {

    private ArrayList<DailyData> list = new ArrayList<>();
    /**
     * Must be an Activity, because setData casts it when asking Parameter.getGameTypeName for
     * names.
     */
    private Context            context;
    private LayoutInflater     inflater;
    /**
     * Mode names matched to list by index. Each setData call rebuilds them.
     */
    private ArrayList<String> sportName = new ArrayList<>();
    private String min = "";
    private String diff = "";

    public GameNextDialog_Adapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Both suffix strings are read once here and reused for every row.
        min = context.getResources().getString(R.string.min);
        diff = context.getResources().getString(R.string.difficult);
    }

    /**
     * Keeps the caller's list itself, so the caller's later changes show after the next
     * notifyDataSetChanged. Each row's mode name is taken here, from the context's Activity.
     */
    public void setData(ArrayList<DailyData> list) {
        this.list = list;
        sportName.clear();
        for (DailyData data : list) sportName.add(Parameter.getGameTypeName(data.getTrainingType(), (Activity) context));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the DailyData at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        DailyData dailyData = list.get(position);
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.game_result_msg, null);
            holder.imgIsFinish = convertView.findViewById(R.id.isFinish);
            holder.textItem = convertView.findViewById(R.id.text1);

            // For example, a training time of 10 and a difficulty of 2 give the name followed by
            // ", 10", then min, then ", ", then diff and "2".
            String timeAndDiff = "";
            if (dailyData != null) {
                timeAndDiff = ", " + dailyData.getTrainingTime() + min + ", " + diff + dailyData.getDifficulty();
            }
            holder.textItem.setText(sportName.get(position) + timeAndDiff);

            // An isFinished value of exactly 1 picks complete_icon_0; any other value picks
            // complete_icon_1.
            if (dailyData.getIsFinished() == 1) {
                holder.imgIsFinish.setImageResource(R.drawable.complete_icon_0);
            } else {
                holder.imgIsFinish.setImageResource(R.drawable.complete_icon_1);
            }
            convertView.setTag(holder);
        } else {
            // A recycled row still shows the previous row's content, so its text and icon are both
            // set again.
            holder = (ViewHolder) convertView.getTag();
            String timeAndDiff = ", " + dailyData.getTrainingTime() + min + ", " + diff + dailyData.getDifficulty();
            holder.textItem.setText(sportName.get(position) + timeAndDiff);

            if (dailyData.getIsFinished() == 1) {
                holder.imgIsFinish.setImageResource(R.drawable.complete_icon_0);
            } else {
                holder.imgIsFinish.setImageResource(R.drawable.complete_icon_1);
            }
        }
        return convertView;
    }


    class ViewHolder {
        ImageView   imgIsFinish;
        TextView    textItem;
    }
}
