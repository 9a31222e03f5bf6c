package com.talmeren.wph.ui.chat.group;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.adapter.BaseListAdapter;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.config.ApiUrls;
import com.talmeren.wph.config.AppPrefKeys;
import com.talmeren.wph.entitys.FriendMain;
import com.talmeren.wph.entitys.FriendMain.FriendInfo;
import com.talmeren.wph.entitys.GroupMain.GroupMember;
import com.talmeren.wph.rong.database.DBManager;
import com.talmeren.wph.rong.database.UserInfosDao;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.utils.ImageLoader;
import com.talmeren.wph.utils.ViewHolder;
import com.talmeren.wph.view.CustomListView;
import com.talmeren.wph.view.round.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

/**
 * 创建群组，或者邀请成员
 */
public class BuiltGroupAct extends BaseActivity implements OnItemClickListener{
	CustomListView memberListView;
	TextView emptyView;// 列表为空时用于显示的文本控件
	
	int mode = 0;
	
	/** 所有好友信息，邀请成员根据条件有特殊显示*/
	ArrayList<FriendInfo> all_friendList;
	List<GroupMember> members;
	
	FriendSelectAdapter friendAdapter =null;
	HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();	// 用于保存列表项被选中状态的集合
	
	String inviteTitle; 							// 用于确定需要执行的操作(自定义标签)
	String title ;
	String intentTag;
	private UserInfosDao userInfosDao;
	private String myId;
	private String groupId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.public_custom_listview);
		Button leftBtn=getTitleLeftButton();
		leftBtn.setBackgroundResource(R.drawable.title_back_img);
		leftBtn.setVisibility(View.VISIBLE);
		
		// 标题栏文本控件
		TextView btn_btn=getTitleRightView();
		btn_btn.setVisibility(View.VISIBLE);	
		btn_btn.setText("确定");
		btn_btn.setOnClickListener(this);
		
		groupId = (String) getIntentTag();
		title = getIntent().getStringExtra("title");
		members = (List<GroupMember>) getIntent().getSerializableExtra("memberList");
		setTitleText(title);
		
		initBaseViews();
		
		inviteTitle = getString(R.string.invite_friend_tv_title);
		myId = sharedPrefs.get(AppPrefKeys.KEY_USER_ID, "");
		friendAdapter =null;
		userInfosDao = DBManager.getInstance(this).getDaoSession().getUserInfosDao();

		all_friendList = new ArrayList<FriendInfo>();
		emptyView = (TextView)findViewById(R.id.view_empty_tv_empty);
		memberListView = (CustomListView)findViewById(R.id.public_custom_listView);
		memberListView.setOnItemClickListener(this);
		// 设置刷新监听器
		memberListView.setOnRefreshListener(new ListRefreshListener(this));
		String tag = intentTag;
		
		loadFriends(true);
		
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has a header row, so the tapped position is one more than the index into
		// all_friendList. For example, tapping the first friend gives 1, which becomes 0.
		position -= 1;		// 减去头部
		CheckBox cb = (CheckBox) view.findViewById(R.id.search_friend_list_item_iv_CheckBox);
		
		// Invite mode is detected by the title matching the invite-friend string. GroupSetingAct
		// passes exactly that string as "title"; any other title means create mode.
		if (inviteTitle.equals(title)) {	// 若为添加群成员功能
			// Friends already in the group cannot be toggled, so their entry in checkedStates
			// stays false.
			if (!all_friendList.get(position).isIntoGroup()) {				// 只有未加入群组的可点击
				cb.toggle();
				
				// The key is the friend's index in all_friendList. convertItem reads it back, so a
				// recycled row shows this friend's state and not the previous row's.
				checkedStates.put(position, cb.isChecked());
			}
		} else {
			cb.toggle();						// 改变CheckBox状态
			
			checkedStates.put(position, cb.isChecked());	// 将CheckBox的值保存到集合中
		}
		
	}
	
	/** 加载好友列表 */
	private void loadFriends(boolean emptyOrNot) {
			String url = ApiUrls.FRIEND_LIST;
			RequestParams params = new RequestParams();	
			params.put("token", sharedPrefs.get(AppPrefKeys.KEY_TOKEN, ""));
			verificationRequest(url, emptyOrNot, params, new FriendsLoadCallback(BuiltGroupAct.this));
	}
	
	/** 将加载到的好友加入列表，邀请成员时标记已在群中的好友 */
	void fillFriendList(List list) {
		for (int i = 0; i < list.size(); i++) {
			FriendInfo info = (FriendInfo) list.get(i);
			// Every loaded friend starts unchecked. The key is the friend's index i in the loaded
			// list.
			checkedStates.put(i, false);
			if (inviteTitle.equals(title)) {
				boolean inGroup = false;
				// Each matching member is removed so later friends scan a shorter list. A member
				// can mark at most one friend as already in the group.
				for (int j = 0; j < members.size(); j++) {
					GroupMember member = members.get(j);
					if (member.getUser_id().equals(info.getUser_id())) {
						members.remove(member);
						inGroup = true;
						break;
					}
				}
				info.setIntoGroup(inGroup);
				all_friendList.add(info);
			} else {
				info.setIntoGroup(false);
				all_friendList.add(info);
			}
		}
		if (all_friendList.isEmpty()) {
			showEmptyView();
			emptyView.setText("亲，你还没好友\n\n\r赶快去添加好友吧！");
		}
		// The adapter is created and bound only on the first load. Later loads only pass it the
		// data again.
		if (friendAdapter == null) {
			friendAdapter = new FriendSelectAdapter(this, all_friendList);
			memberListView.bindAdapter(friendAdapter);
		} else {
			friendAdapter.setData(all_friendList);
		}
	}
	
	void resetPageIndex() {
		pageIndex = 1;
	}
	
	void reloadFriends() {
		loadFriends(false);
	}
	
	@Override
	protected final void onViewClick(View view, boolean validateDoubleClick) {
		switch (view.getId()) {
		case R.id.base_title_tv_right_submit:				// 右侧按钮
			
			if (all_friendList.isEmpty()) {
				showToast(R.string.toast_select_friend);
				// Returning here also skips super.onViewClick.
				return;
			}
			
			final ArrayList<FriendInfo> data = new ArrayList<FriendInfo>();		// 定义一个集合用于接收被选中的列表项数据
			
			//遍历集合，找出被选中项，并保存数据
			StringBuilder sb = new StringBuilder();
			// HashMap iteration order is unspecified, so the ids and data may not follow the
			// on-screen order.
			for (Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
				int key = entry.getKey();
				boolean value = entry.getValue();
				if (value) {
					FriendMain.FriendInfo fi = all_friendList.get(key);
					String friendId = fi.getUser_id();
					
					// Ids are joined with '|' and the trailing separator is dropped below. For
					// example, "12" and "34" give "12|34".
					sb.append(friendId).append('|');
					data.add(fi);
				}
			}
			
			String ids = null;
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
				ids = sb.toString();
			} else {
				showToast(R.string.toast_select_friend);
				// Unlike the return above, break still lets super.onViewClick run.
				break;
			}
			if (inviteTitle.equals(title)) {			//判断请求的方式
				String url = ApiUrls.INVITE_MEMBERS;
				RequestParams params = new RequestParams();
				params.put("user_ids", ids);
				params.put("group_id", groupId);
				params.put("token", sharedPrefs.get(AppPrefKeys.KEY_TOKEN, ""));
				// The selected friends are handed to the callback along with the request.
				verificationRequest(url, "邀请中…", true, params, new InviteMembersCallback(BuiltGroupAct.this, data));
			} else {
				String url = ApiUrls.CREATE_GROUP;
				RequestParams params = new RequestParams();
				params.put("user_ids", ids);
				// In create mode groupId holds the intent tag. BuiltGroupNameAct sends the typed
				// group name under "intentTag".
				params.put("group_name", groupId); 					//群组的名称
				params.put("token", sharedPrefs.get(AppPrefKeys.KEY_TOKEN, ""));
				verificationRequest(url, "创建中…", true, params, new CreateGroupCallback(BuiltGroupAct.this));
			}
			
			break;
		default:
			break;
		}
		super.onViewClick(view, true);
	}
	
	/** 列表适配器 */
	private final class FriendSelectAdapter extends BaseListAdapter {
		private ImageLoader imageLoader;
		public FriendSelectAdapter(Context context, List data) {
			super(context, data, R.layout.search_friend_list_item);
			imageLoader = new ImageLoader(context, R.drawable.personal_head_img);
		}
		@Override
		public final void convertItem(ViewHolder holder, Object data, int position) {
			final FriendInfo member = (FriendInfo) data;
			final CheckBox check = (CheckBox) holder.findView(R.id.search_friend_list_item_iv_CheckBox);		// 用于选择好友是否加入群聊
			RoundedImageView headImage = (RoundedImageView) holder.findView(R.id.search_friend_list_item_iv_round);
			ImageView userSex = (ImageView) holder.findView(R.id.search_friend_list_item_iv_sex);
			TextView nickname = (TextView) holder.findView(R.id.search_friend_list_item_tv_nc);
			Button addFriendBtn = (Button) holder.findView(R.id.search_friend_list_item_btn_add);
			
			check.setVisibility(View.VISIBLE);				// 设置CheckBox按钮可见
			addFriendBtn.setVisibility(View.GONE);			// 设置加好友按钮不可见
			
			imageLoader.display(member.getHeadimg(), headImage, R.drawable.personal_head_img);
			String remark_name = member.getRemark_name();
			// An empty remark falls back to the nickname.
			if (!"".equals(remark_name)) {
				nickname.setText(remark_name);
			} else {
				nickname.setText(member.getNickname());
			}
			// "0" shows the female icon; any other value shows the male icon.
			if (("0").equals(member.getSex())) {
				userSex.setImageResource(R.drawable.friend_sex_woman_img);
			} else {
				userSex.setImageResource(R.drawable.friend_sex_man_img);
			}
			// Only invite mode changes the checkbox background and clickability. Members already
			// in the group get the grey image and cannot be clicked.
			if (inviteTitle.equals(title)) {
				if (member.isIntoGroup()) {
					check.setBackgroundResource(R.drawable.add_friend_gray_img);
					check.setClickable(false);
				} else {
					check.setBackgroundResource(R.drawable.add_friend_checkbox);
					check.setClickable(true);	
				}
			} 
			
			// The checked state always comes from checkedStates, so the view's own leftover state
			// is never trusted.
			check.setChecked(checkedStates.get(position));		// 设置check是否被选定
		}
	}
	
		
}
