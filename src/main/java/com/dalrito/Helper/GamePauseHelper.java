/*
 * A pause overlay built as a compound view: each constructor inflates content_game_pause into this
 * ConstraintLayout, finds the home and start buttons and gives both one shared click handler. That
 * handler turns a click into one callback on the registered OnUiItemClickListener. It passes false
 * for the start button and true for any other, so the owner only learns whether to go home or
 * resume. Until setOnClickListener is given a listener, clicks do nothing.
 */
package com.dalrito.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalrito.kada.R;

public class GamePauseHelper extends ConstraintLayout {

    //region #連接在此的List事件
    private OnUiItemClickListener listenerAdapter = null;

    /**
     * Receives isHome true when the home button was pressed and false when the start button was.
     */
    public interface OnUiItemClickListener {
        void onClick(Boolean isHome);
    }
    //endregion

    //region #各元件定義
    private ImageButton btnHome;
    private ImageButton btnStart;
    //endregion

    public GamePauseHelper(Context context) {
        super(context);
        // Init runs after super returns, and so does the onClick_listen field initializer, so the
        // shared handler is already assigned when createObject attaches it.
        Init(context);
    }

    public GamePauseHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public GamePauseHelper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Init(context);
    }

    //region #初始化
    private void Init(Context context) {
        inflateLayout(context);
        createObject();
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout's views directly as children, which is what
        // lets findViewById in createObject find both buttons.
        inflater.inflate(R.layout.content_game_pause, this);

    }

    private View.OnClickListener onClick_listen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listenerAdapter != null){
                if(v.getId() == R.id.btnStart){
                    listenerAdapter.onClick(false);
                } else {
                    listenerAdapter.onClick(true);
                }
            }
        }
    };

    private void createObject() {
        btnHome = findViewById(R.id.btnHome);
        btnHome.setOnClickListener(onClick_listen);

        btnStart = findViewById(R.id.btnStart);
        btnStart.setOnClickListener(onClick_listen);
    }
    //endregion

    public void setOnClickListener(OnUiItemClickListener listener) {
        // This overloads rather than overrides View's setOnClickListener because it takes
        // OnUiItemClickListener; passing null makes clicks do nothing again.
        listenerAdapter = listener;
    }
}
