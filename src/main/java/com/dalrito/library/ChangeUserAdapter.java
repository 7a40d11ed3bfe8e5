/*
 * Binds a list of MemberData to rows showing member id, decrypted name and score, and routes row
 * taps back to ChangeUserActivity. getView inflates content_user_ui for each new row, caches its
 * five views in a ViewTag stored on the row, and on recycled rows reads that tag back instead of
 * looking the views up again. Every call re-registers the click listeners so they capture the
 * row's current position: the edit and delete buttons call RunEditUser and RunDelUser, and a tap
 * on any of the three text fields calls RunSelectUser.
 */
package com.dalrito.library;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalrito.data.MemberData;
import com.dalrito.kada.ChangeUserActivity;
import com.dalrito.kada.R;

import java.util.ArrayList;

public class ChangeUserAdapter extends BaseAdapter{
    private String TAG = "ChangeUserAdapter ==========";
    private String logTag = "ChangeUserAdapter";
    private ChangeUserActivity useractivity;
    private ArrayList<MemberData> list = null;
    private LayoutInflater myinflater;
    /**
     * Holds the tag of the row bound most recently; each getView call overwrites it before using
     * it.
     */
    private ViewTag viewTag;
    private boolean logEnabled = false;

    public ChangeUserAdapter(ChangeUserActivity context,ArrayList<MemberData> list){
        Log.d(TAG,"onCreate");
        useractivity = context;
        //每建立一個view view要動的物件，都要先建立inflater
        myinflater = LayoutInflater.from(useractivity);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows can be told apart only by position.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        //筆數(position)從0開始
        String user_name = list.get(position).getDecryptMember_Name();
        int member_id = list.get(position).getmember_id();
        String score = String.valueOf(list.get(position).getfraction());
        //在幾種狀況下，我們會產生新的view
        if (view == null) {
            //可呼叫忠實的inflater呼叫view組件的內容
            view = myinflater.inflate(R.layout.content_user_ui, null);
            viewTag = new ViewTag(
                    view.findViewById(R.id.textNo),
                    view.findViewById(R.id.textName),
                    view.findViewById(R.id.textScore),
                    view.findViewById(R.id.btnEdit),
                    view.findViewById(R.id.btnDel));
        }
        //如果已經快取就重複使用快取的view
        else {
            if(this.logEnabled) {
                Log.d(this.logTag, "position = " + position);
            }
            // A recycled row was tagged at the end of its first getView call, so its cached views
            // come back without another findViewById.
            viewTag = (ViewTag) view.getTag();
        }

        viewTag.textNo.setText(String.valueOf(member_id));
        viewTag.textName.setText(user_name);
        viewTag.textScore.setText(score);

        //設定各個按鈕的index
        viewTag.btnEdit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Reads the member again at click time, passing its id as a string together with
                // the row position.
                int member_id = list.get(position).getmember_id();
                useractivity.RunEditUser(String.valueOf(member_id),position);
            }
        });
        viewTag.btnDel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Delete passes the encrypted name rather than the decrypted one shown in the row.
                String user_name = list.get(position).getEncryptMember_name();
                useractivity.RunDelUser(user_name,position);
            }
        });

        //設定選取框的onClick
        viewTag.textNo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                useractivity.RunSelectUser(position);
            }
        });
        viewTag.textName.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                useractivity.RunSelectUser(position);
            }
        });
        viewTag.textScore.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                useractivity.RunSelectUser(position);
            }
        });

        // Tagging after binding is what lets the recycled-view branch above find the cached views.
        view.setTag(viewTag);

        return view;
    }

    public class ViewTag{
        TextView textNo;
        TextView textName;
        TextView textScore;
        Button btnEdit;
        Button btnDel;
        public ViewTag(TextView textNo,TextView textName,TextView textScore,
                       Button btnEdit,Button btnDel){
            this.textNo = textNo;
            this.textName = textName;
            this.textScore = textScore;
            this.btnEdit = btnEdit;
            this.btnDel = btnDel;
        }
    }
}
