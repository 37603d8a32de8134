/*
 * Feeds a list view with search history strings, one row per entry showing the text and a delete
 * button. A row tap hands its position and text to the registered OnItemClickListener. A delete
 * tap tells SearchManager, drops the entry from the list and redraws, then calls the
 * OnUpDataHistoryView callback so the host can refresh the views around the list.
 */
package com.jaltano.wallpaper.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaltano.wallpaper.manager.find.SearchManager;
import com.mileren.dczt.vivo.R;

import java.util.List;

public class SearchHistoryItemAdapter extends BaseAdapter {

    private Activity mActivity;
    /**
     * Static, so every instance reads and edits the list passed to the most recent constructor;
     * the list is held as given and edited in place on delete, so the caller sees removals.
     */
    private static List<String> historyList;
    private OnItemClickListener mOnItemClickListener;
    private OnUpDataHistoryView upDataHistoryView;

    public SearchHistoryItemAdapter(Activity mActivity, List<String> historyList) {
        SearchHistoryItemAdapter.historyList = historyList;
        this.mActivity = mActivity;
    }

    public int getCount() {
        return historyList.size();
    }

    /**
     * Returns the position itself, not the history string; rows read their text from historyList
     * in getView.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * item点击事件
     */
    public interface OnItemClickListener {
        public void onItemClick(View v, int position,String history);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void setUpDataHistoryView(OnUpDataHistoryView mUpHistoryView) {
        upDataHistoryView = mUpHistoryView;
    }

    // 更新历史记录ui
    public interface OnUpDataHistoryView {
        public void upDataHistoryView();
    }

    private class ViewHolder {
        public TextView name;
        private ImageButton delete;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        try{
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.bn_wallpaper_find_search_history_item, parent, false);
                holder = new ViewHolder();
                holder.name = convertView.findViewById(R.id.tv_history_text);
                holder.delete = convertView.findViewById(R.id.btn_close);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Captured per bind; both click listeners are set again on every call so a recycled
            // row acts on its current entry, not the one it first showed.
            final String text = historyList.get(position);
            holder.name.setText(text);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchManager.getInstance().upDataHistoryInfo(mActivity, text,true);
                    // Removes by value, so with duplicate strings the first equal entry goes;
                    // notifyDataSetChanged follows so getCount and the rows match the shorter
                    // list.
                    historyList.remove(text);
                    notifyDataSetChanged();
                    if (upDataHistoryView!=null) upDataHistoryView.upDataHistoryView();
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(v, position,text);
                    }
                }
            });
        }
        catch (Throwable e){e.printStackTrace();}
        return convertView;
    }

}
