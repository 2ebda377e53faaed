/*
 * Binds a list of string maps to rows inflated from one layout. srcKeyMap pairs each view id in
 * that layout with the map key whose value fills it. Text views receive the value as text. Image
 * views are hidden when the value is empty and otherwise loaded through LoadImage, with
 * isLoadingImage deciding whether a network load may start. count mirrors the list size, and each
 * data-changing method updates it before calling notifyDataSetChanged.
 */
package com.qualatec.gxbk.ability.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.gxbk.ability.Image.LoadImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimpleListViewAdapter extends BaseAdapter {
    // 当前列表加载数
    protected int count;

    // 列表展示布局
    protected int srcLayout;

    // 当前布局中需要填充值的id与map所对应的key值：Key：viewId
    protected Map<Integer, String> srcKeyMap;

    // 数据
    protected List<Map<String, String>> values;

    protected Context context;

    // 是否加载网络图片
    private boolean isLoadingImage = true;

    /**
     * A null values list leaves count at 0, and the first add creates the list through getValues.
     * The list is kept by reference, so changing it outside this class leaves count stale.
     */
    public SimpleListViewAdapter(Context context, int srcLayout, List<Map<String, String>> values, Map<Integer, String> srcKeyMap) {
        super();
        this.context = context;
        this.srcLayout = srcLayout;
        this.srcKeyMap = srcKeyMap;
        this.values = values;
        if (null != values)
            this.count = values.size();
    }

    private View getRootView() {
        return View.inflate(this.context, this.srcLayout, null);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Map<String, String> getItem(int cursor) {
        return this.values.get(cursor);
    }

    @Override
    public long getItemId(int cursor) {
        // The id is the row map's hashCode, so maps with equal contents share an id. removeDate
        // matches rows by this same value.
        return getItem(cursor).hashCode();
    }

    public String getItemValue(int cursor, String key) {
        Map<String, String> valueMap = getItem(cursor);
        return valueMap.get(key);
    }

    /**
     * 重新定义数据
     *
     * @param values
     */
    public void setData(List<Map<String, String>> values) {
        if (null != values) {
            this.values = values;
            // count is taken from the new list, so 3 maps give 3 rows. A null argument keeps the
            // old data and skips the refresh.
            this.count = getValues().size();
            this.refreshData();
        }
    }

    /**
     * 添加数据
     *
     * @param values
     */
    public void addData(List<Map<String, String>> values) {
        if (null != values) {
            getValues().addAll(values);
            this.count += values.size();
            this.refreshData();
        }
    }

    /**
     * 添加单条数据
     *
     * @param value
     */
    public void addOneData(Map<String, String> value) {
        if (null != value) {
            getValues().add(value);
            this.count += 1;
            this.refreshData();
        }
    }

    public void removeDate(long id) {
        // Removes only the first map whose hashCode equals id. The break exits right after the
        // removal, because continuing a for-each over a list that just changed would throw
        // ConcurrentModificationException.
        for (Map<String, String> valueMap : this.values) {
            if (valueMap.hashCode() == id) {
                this.values.remove(valueMap);
                break;
            }
        }
        this.count = this.values.size();
        this.refreshData();
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        this.notifyDataSetChanged();
    }

    private List<Map<String, String>> getValues() {
        if (null == this.values) {
            this.values = new ArrayList<Map<String, String>>();
        }
        return this.values;
    }

    public boolean isLoadingImage() {
        return isLoadingImage;
    }

    public void setLoadingImage(boolean isLoadingImage) {
        this.isLoadingImage = isLoadingImage;
    }

    /**
     * 设置轻量级加载，设置后，只会在列表停止滚动的时候加载图片
     *
     * @param lv
     */
    public void setLightWeightLoad(ListView lv) {
        // This replaces any scroll listener lv already had.
        lv.setAdapter(this);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than idle, such as touch scrolling or a fling, turns network
                // loads off. Idle turns them back on, and refreshData rebinds the visible rows so
                // their images load now.
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        setLoadingImage(true);
                        refreshData();
                        break;
                    default:
                        setLoadingImage(false);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * A tap on a row, handed on by the list's touch handling; subclasses act on it.
     */
    public void executeClickEvent(AdapterView<?> adapterView, int cursor) {
    }

    /**
     * A long press on a row; subclasses act on it.
     */
    public void executeLongClickEvent(AdapterView<?> adapterView, int cursor) {
    }

    @Override
    public View getView(int cursor, View rootView, ViewGroup viewGroup) {
        // A recycled row is reused as is, since its child views were cached in tags when it was
        // first bound.
        if (null == rootView) {
            rootView = getRootView();
        }

        // 将数据填充到视图上
        Map<String, String> valueMap = getItem(cursor);
        View keyView;
        String valueKey;
        Object keyValue;
        for (Integer key : srcKeyMap.keySet()) {
            // Keys must be resource ids, because setTag with an int key rejects other values. A
            // view not found is cached as null and looked up again on every bind.
            if (null == rootView.getTag(key)) {// 没有tag，组件为空
                keyView = rootView.findViewById(key);
                // 将组件放入tag中，免去再次搜索
                rootView.setTag(key, keyView);
            } else {
                keyView = (View) rootView.getTag(key);
            }

            valueKey = srcKeyMap.get(key);
            // TextView is tested first, so its subclasses also receive text. A key missing from
            // the row map sets null text.
            if (null != keyView) {
                // 支持常用的TextView类型和ImageView类型
                if (keyView instanceof TextView) {
                    ((TextView) keyView).setText(valueMap.get(valueKey));
                } else if (keyView instanceof ImageView) {
                    keyValue = valueMap.get(valueKey);
                    // A missing or empty value hides the image view. A non-empty string goes to
                    // LoadImage with the current isLoadingImage, so during a scroll only a cached
                    // bitmap or the placeholder appears.
                    if (null != keyValue && !keyValue.equals("")) {
                        keyView.setVisibility(View.VISIBLE);
                        if (keyValue.getClass().equals(Integer.class)) {
                            // 支持赋值R文件直接取id
                            ((ImageView) keyView).setImageResource((Integer) keyValue);
                        } else if (keyValue.getClass().equals(String.class)) {
                            // 支持网络图片
                            LoadImage.asynchLoadImage(context, (ImageView) keyView, (String) keyValue, null, isLoadingImage);
                        }
                    } else {
                        keyView.setVisibility(View.GONE);
                    }
                }
            }
        }
        return rootView;
    }
}
