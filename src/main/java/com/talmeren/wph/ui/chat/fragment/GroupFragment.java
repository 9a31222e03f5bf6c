/*
 * Shows the signed-in user's groups in a list and opens a group chat when a row is tapped. The
 * group list is requested with the saved token in three places: when the view is built, on
 * refresh, and when a group created, updated or removed broadcast arrives; each request gets a new
 * GroupListCallback bound to this fragment. The broadcast receiver is registered in initView and
 * unregistered in onDestroy. groups must be filled before a row is tapped, because onItemClick
 * indexes it directly.
 */
package com.talmeren.wph.ui.chat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.config.AppPrefKeys;
import com.talmeren.wph.config.ApiUrls;
import com.talmeren.wph.common.adapter.BaseListAdapter;
import com.talmeren.wph.common.request.RequestParams;
import com.talmeren.wph.entitys.GroupMain.GroupInfo;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.ui.base.BaseFragment;
import com.talmeren.wph.utils.ViewHolder;
import com.talmeren.wph.view.CustomListView;

import io.rong.imkit.RongIM;

import java.util.List;

/**
 * 群组
 *
 */
public class GroupFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Created on the first getInstance call and then returned to every later caller.
	 */
	private static GroupFragment instance;
	CustomListView listView;
	List<GroupInfo> groups;
	private GroupChangeReceiver receiver;

	public static final GroupFragment getInstance() {
		if (instance == null) {
			instance = new GroupFragment();
		}
		return instance;
	}

	/**
	 * A fresh callback per request, so each response is handled against this fragment.
	 */
	private BaseActivity.RequestCallback createCallback() {
		return new GroupListCallback(this);
	}

	@Override
	protected final void initView(LinearLayout contentLayout) {
		// The layout is set first so the lookups below find their views.
		setContentLayout(R.layout.public_custom_listview);
		initLayout();
		TextView emptyView = (TextView) contentLayout.findViewById(R.id.view_empty_tv_empty);
		emptyView.setText("亲，你还没新建群组哦!");
		listView = (CustomListView) contentLayout.findViewById(R.id.public_custom_listView);
		listView.setOnItemClickListener(this);
		receiver = new GroupChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppPrefKeys.ACTION_GROUP_CREATED);
		intentFilter.addAction(AppPrefKeys.ACTION_GROUP_UPDATED);
		intentFilter.addAction(AppPrefKeys.ACTION_GROUP_REMOVED);
		// Registered on the host context, so it keeps receiving broadcasts until onDestroy
		// unregisters it.
		context.registerReceiver(receiver, intentFilter);
		RequestParams params = new RequestParams();
		// With no saved token an empty string is sent.
		params.put("token", sharedPrefs.getString(AppPrefKeys.KEY_TOKEN, ""));
		sendRequest(ApiUrls.GROUP_LIST, true, params, createCallback());
	}

	@Override
	protected final void refreshData() {
		// beforeRefresh runs before the new request is sent.
		super.beforeRefresh();
		RequestParams params = new RequestParams();
		params.put("token", sharedPrefs.getString(AppPrefKeys.KEY_TOKEN, ""));
		sendRequest(ApiUrls.GROUP_LIST, true, params, createCallback());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a fragment destroyed before initView ran.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	/**
	 * 群组列表项点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// 列表带有头部，位置需减一
		position--;
		// Example: the first group row is at position 1 and becomes index 0.
		GroupInfo group = groups.get(position);
		RongIM.getInstance().startGroupChat(getActivity(), group.getGroup_id(), group.getGroup_name());
	}

	/**
	 * 群组列表适配器
	 *
	 */
	final class GroupListAdapter extends BaseListAdapter {

		public GroupListAdapter(Context context, @SuppressWarnings("rawtypes") List dataList) {
			super(context, dataList, R.layout.group_list_item);
		}

		@Override
		public final void bindView(ViewHolder viewHolder, Object object, int position) {
			GroupInfo group = (GroupInfo) object;
			viewHolder.getView(R.id.group_list_item_iv_round);
			TextView tvName = (TextView) viewHolder.getView(R.id.group_list_item_tv_name);
			tvName.setText(group.getGroup_name());
		}

	}

	/**
	 * 群组变化时重新加载群组列表
	 *
	 */
	private final class GroupChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// equalsIgnoreCase returns false for a null action, so a broadcast without an action
			// triggers no request.
			if (AppPrefKeys.ACTION_GROUP_CREATED.equalsIgnoreCase(intent.getAction())
					|| AppPrefKeys.ACTION_GROUP_UPDATED.equalsIgnoreCase(intent.getAction())
					|| AppPrefKeys.ACTION_GROUP_REMOVED.equalsIgnoreCase(intent.getAction())) {
				RequestParams params = new RequestParams();
				params.put("token", sharedPrefs.getString(AppPrefKeys.KEY_TOKEN, ""));
				// Same request as refreshData, but without calling beforeRefresh.
				sendRequest(ApiUrls.GROUP_LIST, true, params, createCallback());
			}

		}
	}

}
