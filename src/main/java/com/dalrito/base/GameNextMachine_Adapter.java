/*
 * List adapter for the rows of one course. setData keeps the CourseProjectObject's projectItem
 * names and IsFinish flags, and getView shows each name with a complete or incomplete icon. Rows
 * reuse recycled views through a ViewHolder, and each newly inflated row gets a gray divider line.
 */
package com.dalrito.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrito.data.CourseProjectObject;
import com.dalrito.kada.R;

import java.util.ArrayList;

public class GameNextMachine_Adapter extends BaseAdapter {

    private Context            context;
    private LayoutInflater     inflater;
    private CourseProjectObject projectObject;
    /**
     * After setData these point at the object's own lists rather than copies. getView reads both
     * at the same position, so they must stay aligned by index.
     */
    private ArrayList<String> machineName = new ArrayList<>();
    private ArrayList<Boolean> machineState = new ArrayList<>();
    /**
     * The row count is fixed from machineName's size in setData, so items added to that list later
     * are not shown until setData runs again.
     */
    private int max = 0;
    private int grayLine = 0;

    public GameNextMachine_Adapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        grayLine = context.getResources().getColor(R.color.gray);
    }

    public void setData(CourseProjectObject object) {
        this.projectObject = object;
        machineName = object.projectItem;
        machineState = object.IsFinish;
        max = machineName.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return max;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.game_result_msg, null);
            holder.imgIsFinish = convertView.findViewById(R.id.isFinish);
            holder.textItem = convertView.findViewById(R.id.text1);
            holder.viewLine = convertView.findViewById(R.id.viewLine);
            // The divider color is set only when a row is inflated. Recycled rows keep it, so
            // below only the text and icon are refreshed.
            holder.viewLine.setBackgroundColor(grayLine);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textItem.setText(machineName.get(position));

        // true picks complete_icon_0 and false picks complete_icon_1, matching the daily adapter's
        // finished and unfinished icons.
        if (machineState.get(position)) {
            holder.imgIsFinish.setImageResource(R.drawable.complete_icon_0);
        } else {
            holder.imgIsFinish.setImageResource(R.drawable.complete_icon_1);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView   imgIsFinish;
        TextView    textItem;
        View viewLine;
    }
}
