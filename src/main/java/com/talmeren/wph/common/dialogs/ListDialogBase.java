package com.talmeren.wph.common.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.adapter.CommonAdapter;
import com.talmeren.wph.utils.DensityUtils;
import com.talmeren.wph.utils.ViewHolder;
import com.talmeren.wph.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

/** 
 * ListDialog对话框 <br/>
 */
public class ListDialogBase extends DialogBase  implements AdapterView.OnItemClickListener {
	private CustomListView mCustomListView;
	private ArrayList<String> listData;
	
	public ListDialogBase(Context context, ArrayList<String> mList) {
		super(context);
		// A null list is replaced by an empty one, so the adapter always gets a list.
		if(mList == null ) {
			listData = new ArrayList<String>();
		} else {
			listData = mList;
		}
	}

	@Override
	protected void onBuilding() {
		int width = DensityUtils.dip2px(mainContext, 250);
		super.setWidth(width);
		super.setTitle("请选择");
		// Rows come from listData, shown through CustomListView inside the dialog's custom view.
		DialogAdapter mDialogAdapter = new DialogAdapter(mainContext, listData, R.layout.dialog_list_item);
		View mView = LayoutInflater.from(mainContext).inflate(R.layout.public_custom_listview, null);
		mCustomListView = (CustomListView) mView.findViewById(R.id.public_custom_listView);
		mCustomListView.setAdapter(mDialogAdapter);
		mCustomListView.setOnItemClickListener(this);
		super.setView(mView);
	}

	@Override
	protected boolean OnClickPositiveButton() {
		return true;
	}

	@Override
	protected void OnClickNegativeButton() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(onSuccessListener != null) {
			// The value passed on is one less than the position the list reports, so callers get
			// position - 1, not the raw list position.
			onSuccessListener.onClick(this, position - 1);
		}
	}

	private class DialogAdapter extends CommonAdapter<String> {
		public DialogAdapter(Context context, List<String> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, String item, int position, ViewGroup parent) {
			 TextView tv = helper.getView(R.id.dialog_list_item_tv);
			 tv.setText(item);
		}
	}

	@Override
	protected void onDismiss() {
		// References are dropped on dismiss. listData is not refilled after that.
		mCustomListView = null;
		listData = null;
	}
}
