/*
 * A drop-down popup that adds a fixed song list, mList, to a local playlist. Building the content
 * view starts loading the existing playlists into its ListView. Tapping a playlist writes mList
 * into it and closes the window on success. The "new" button asks for a name through LocalInputBox
 * and creates a playlist holding mList. mContext is stored while the content view is built, and
 * both click handlers read it.
 */
package com.baidu.music.pad.musichome.locallist.level1;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.music.common.model.MusicList;
import com.baidu.music.common.thread.UIThread;
import com.baidu.music.common.utils.ToastUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.musichome.LocalController;
import com.baidu.music.pad.musichome.LocalInputBox;
import com.baidu.music.pad.musichome.locallist.LocalData;
import com.baidu.music.pad.window.DropDownWindow;

import java.util.List;

public class LocalPlaylistsWindow extends DropDownWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The songs this window adds, supplied by the caller and passed unchanged to every playlist
     * write.
     */
    protected List<LocalData> mList;
    private ListView mListView;
    private Button mBtnNew;
    private Button mBtnCancel;
    private Adapter mAdapter;
    private Context mContext;

    public LocalPlaylistsWindow(List<LocalData> list) {
        mList = list;
    }

    @Override
    public PopupWindow createPopupWindow(Context context) {
        // Created at size 0 x 0 and focusable, with the setup-box drawable as background.
        PopupWindow window = new PopupWindow(getContentView(), 0, 0, true);
        Drawable drawable = context.getResources().getDrawable(R.drawable.bg_setup_box);
        window.setBackgroundDrawable(drawable);
        return window;
    }

    @Override
    public View createContentView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.listview_add_to_layout, null);
        mListView = (ListView) contentView.findViewById(R.id.list);
        mBtnNew = (Button) contentView.findViewById(R.id.btn_new_to);
        mBtnCancel = (Button) contentView.findViewById(R.id.btn_cancel);

        mListView.setOnItemClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnNew.setOnClickListener(this);
        
        loadData(context);
        // loadData receives its own context argument, so storing mContext afterwards does not
        // affect it.
        mContext = context;
        return contentView;
    }

    private void loadData(final Context context) {
        new UIThread() {
            List<MusicList> list;
            public void run() {
                list = LocalController.obtainLocalPlaylistSimple(context);
            }
            public void onPostRun() {
                // A null or empty playlist set leaves the ListView without an adapter, so no rows
                // appear and onItemClick cannot fire.
                if (list != null && list.size() > 0) {
                    mAdapter = new Adapter(context, list);
                    mListView.setAdapter(mAdapter);
                }
            }
        }.start();
    }

    /**
     * Its mList and mContext hide the window's fields of the same names; here mList holds
     * MusicList entries, not songs.
     */
    class Adapter extends BaseAdapter {
        List<MusicList> mList;
        Context mContext;

        public Adapter(Context context, List<MusicList> list) {
            mList = list;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public MusicList getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick uses only the position.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.text_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            MusicList musicList = getItem(position);
            if (musicList != null) {
                holder.name.setText(musicList.mName);
            }
            return view;
        }
    }

    class ViewHolder {
        TextView name;
    }

    /**
     * The playlist's mId is parsed with Long.parseLong, so it must be numeric. The window closes
     * only when the write succeeds and otherwise stays open with no message.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
            long id) {
        new UIThread() {
            boolean result;
            public void run() {
                MusicList musicList = mAdapter.getItem(position);
                if (musicList != null) {
                    result = LocalController.addToLocalPlaylist(mContext,Long.parseLong(musicList.mId), mList);
                }
            }
            public void onPostRun() {
                if (result) {
                    ToastUtil.showLongToast(R.string.local_cell_add_success);
                    dismiss();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by reference. The new-playlist path casts mContext to Activity to
        // reach its fragment manager, so the window must have been built with an Activity context.
        if (view == mBtnCancel) {
            dismiss();
        } else if (view == mBtnNew) {
            // 输入一个歌单名称，确认后创建并执行后续操作
            LocalInputBox.show(((Activity) mContext).getFragmentManager(),
                    mContext.getString(R.string.local_cell_title_local),
                    mContext.getString(R.string.local_cell_title_local_new),
                    new LocalInputBox.Callback() {
                        // 输入确定的情况
                        @Override
                        public void onOkClick(final String inputContent) {
                            new UIThread() {
                                boolean result;

                                public void run() {
                                    result = LocalController.newLocalPlaylist(
                                            mContext, inputContent, mList);
                                }

                                public void onPostRun() {
                                    // Only success shows a toast; a failed creation is silent.
                                    if (result == true) {
                                        ToastUtil
                                                .showLongToast(R.string.local_cell_add_success);
                                    }
                                }
                            }.start();
                        }

                        // 输入取消的情况
                        @Override
                        public void onCancelClick() {

                        }
                    });
            // The window closes right after the input box is shown, before a name is entered; the
            // callback still works from mContext and mList, which stay set on this instance.
            dismiss();
        }
    }
}
