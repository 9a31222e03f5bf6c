/*
 * Base ListView adapter over a caller-supplied list. getView gets a recycled or new ViewHolder for
 * mItemLayoutId, passes it with the row's item to the subclass's convert(), and returns the
 * holder's root view. The list is kept by reference, so getCount and getItem see later changes to
 * that same list object.
 */
package com.talmeren.wph.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talmeren.wph.utils.ViewHolder;

import java.util.List;

/**
 * 通用适配器：子类只需实现 convert()
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		// A null list throws here; an empty list gives zero rows.
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	/**
	 * 返回的 id 即行号
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
		convert(viewHolder, getItem(position), position, parent);
		return viewHolder.getConvertView();
	}

	/**
	 * 替换数据并刷新
	 */
	public void notifyDataSetChangedData(List<T> list) {
		// Replaces the reference instead of copying, so later edits to the passed list show up on
		// the next redraw.
		this.mDatas = list;
		notifyDataSetChanged();
	}

	public abstract void convert(ViewHolder helper, T item, int position, ViewGroup parent);

}
