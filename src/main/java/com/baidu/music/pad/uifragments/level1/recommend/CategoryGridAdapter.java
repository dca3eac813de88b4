/*
 * Fills a grid of category tags. setGridLayout reads the grid's column and row counts, works out
 * the horizontal gap between cells, and builds one cell per grid slot up front. getView serves the
 * same kind of cell to adapter-driven callers by reusing a ViewHolder stored as the view tag. Each
 * holder inflates a cell, binds a tag title with a fallback label, and turns a tap on the title
 * into a redirect entry for the listener. mColumn and mSpace are set in setGridLayout and read by
 * every holder, so the grid must be set before any cell is created.
 */
package com.baidu.music.pad.uifragments.level1.recommend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.log.LogUtil;
import com.baidu.music.common.model.Tag;
import com.baidu.music.common.utils.CollectionUtil;
import com.baidu.music.common.utils.TextUtil;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;
import com.baidu.music.pad.widget.ComboGridAdapter;
import com.baidu.music.uiaction.OnUIIntentListener;
import com.baidu.music.uiaction.UIIntentEntry;

import java.util.List;

public class CategoryGridAdapter extends ComboGridAdapter {
    private static final String TAG = CategoryGridAdapter.class.getSimpleName();

    private List<Tag> mTagList;
    private OnUIIntentListener mOnUIIntentListener;

    /**
     * Column and row counts copied from the grid in setGridLayout; both stay 0 until then.
     */
    private int mColumn;
    private int mRow;

    /**
     * Pixel gap put to the left of each cell that does not start a row, filled in by
     * computeHorizontalSpacing.
     */
    private int mSpace;

    /**
     * Titles equal to this marker get the fallback label, the same as empty titles.
     */
    private static final String UNKNOWN_STRING = "<unknown>";

    public CategoryGridAdapter(List<Tag> TagList) {
        mTagList = TagList;
    }

    @Override
    public void setGridLayout(GridLayout gridLayout) {
        // The super call comes first so mGridLayout is set before its counts are read. Spacing is
        // computed before createChilds because every cell reads mSpace.
        super.setGridLayout(gridLayout);
        mColumn = mGridLayout.getColumnCount();
        mRow = mGridLayout.getRowCount();

        computeHorizontalSpacing();
        createChilds();
    }

    /**
     * Spreads the width left over after the cells evenly across the gaps between columns. For
     * example, a 900 px grid with 4 cells of 200 px leaves 100 px over 3 gaps, so mSpace is 33
     * after truncation. One column or fewer has no gap, which also keeps the division away from
     * zero.
     */
    private void computeHorizontalSpacing() {
        float layoutWidth = WindowUtil.computeSize(R.dimen.recommend_grid_width);
        float cellWidth = WindowUtil.computeSize(R.dimen.recommend_gridview_item_size);
        if (mColumn <= 1)
            mSpace = 0;
        else
            mSpace = (int)((layoutWidth - (mColumn * cellWidth)) / (mColumn-1));
    }

    private int getGridCount() {
        return mColumn * mRow;
    }

    /**
     * Builds mColumn × mRow cells whatever the list size. Slots past the end of the list keep the
     * layout's own text, because getItem returns null for them and update then binds nothing.
     */
    private void createChilds() {
        for(int i=0; i<getGridCount(); i++) {
            View v = createView(i);
            mGridLayout.addView(v);
        }
    }

    private View createView(int position) {
        LogUtil.d(TAG, "artist createView position : " + position);
        ViewHolder holder = new ViewHolder();
        View v =  holder.create(position);
        holder.update(position);
        return v;
    }

    @Override
    public int getCount() {
        return CollectionUtil.isEmpty(mTagList) ? 0 : mTagList.size();
    }

    @Override
    public Tag getItem(int position) {
        // Returns null instead of throwing when the list is empty or the position is out of range;
        // update and redirect both depend on that.
        return (!CollectionUtil.isAvailable(mTagList, position)) ? null : mTagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already holds its ViewHolder as its tag, so only new views are inflated.
        // In both cases the holder is rebound to the requested position.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.create(position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.update(position);
        return convertView;
    }

    class ViewHolder implements View.OnClickListener {
        public View create(int position) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(BaseApplication.getAppContext()).inflate(R.layout.recommend_category_item_layout,
                    null);
            mText = (TextView) view.findViewById(R.id.txt_tag_name);
            WindowUtil.resize(mText);
            // mColumn is the divisor here, so setGridLayout must have run first. In a 4-column
            // grid, positions 0, 4 and 8 start a row and get no left gap.
            if (position % mColumn != 0)
                WindowUtil.setPaddingLeft(view, mSpace);

            mText.setOnClickListener(this);
            return view;
        }

        public void update(int position) {
            // The position is kept so that a later click resolves the tag currently shown.
            mPosition = position;
            Tag Tag = getItem(position);
            if (Tag != null) {
                showText(mText, Tag.mTitle, "未知分类");
            }
        }

        private void showText(TextView tv, String text, String defaultTxt) {
            tv.setText((TextUtil.isEmpty(text) || UNKNOWN_STRING.equals(text)) ? defaultTxt : text);
        }

        @Override
        public void onClick(View v) {
            LogUtil.d(TAG, "onClick v : " + v);
            switch (v.getId()) {
                case R.id.txt_tag_name:
                    redirect();
                    break;
            }
        }

        private void redirect() {
            // The tag is looked up again at click time. The entry carries data type 7 and the tag
            // title as its key. setOnUIIntentListener has to run before any title is tapped.
            Tag tag = getItem(mPosition);
            if (tag != null) {
                UIIntentEntry entry = new UIIntentEntry();
                entry.setDataType(7);
                entry.setDataKey(tag.mTitle);
                mOnUIIntentListener.onIntentRedirect(entry);
            }
        }

        public int mPosition;
        public TextView mText;
    }

    @Override
    public String getTitle() {
        return BaseApplication.getAppContext().getString(R.string.hot_category);
    }

    public void setOnUIIntentListener(OnUIIntentListener listener) {
        this.mOnUIIntentListener = listener;
    }
}
