/*
 * Lets the user pick friends from a pull-to-refresh list, either to invite them into an existing
 * group or to create a new group with them. The mode is chosen by comparing the title extra with
 * the invite-friend string. onCreate reads the extras and starts a friend-list request.
 * FriendsLoadCallback parses the reply and hands the users to fillFriendList, which (in invite
 * mode only) marks friends already in the group and feeds FriendSelectAdapter. Taps toggle a row
 * checkbox and record its state in checkedStates by list index. The confirm button joins the
 * checked friends' ids with '|' and posts them to the invite or create endpoint, whose callbacks
 * either return the chosen friends as a result or open the new group's chat.
 */
package com.talmeren.wph.ui.chat.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.adapter.CommonAdapter;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.common.json.CommonJson;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.entitys.FriendMain;
import com.talmeren.wph.entitys.FriendMain.FriendInfo;
import com.talmeren.wph.entitys.GroupMain.GroupMember;
import com.talmeren.wph.rong.database.DBManager;
import com.talmeren.wph.rong.database.UserInfosDao;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.utils.AsynImageLoaderUtils;
import com.talmeren.wph.utils.ViewHolder;
import com.talmeren.wph.view.CustomListView;
import com.talmeren.wph.view.round.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建群组，或者邀请成员
 */
public class BuiltGroupAct extends BaseActivity implements OnItemClickListener{
	CustomListView memberListView;
	TextView emptyView;// 列表为空时用于显示的文本控件
	
	int mode = 0;
	
	/** 所有好友信息，邀请成员根据条件有特殊显示*/
	ArrayList<FriendInfo> all_friendList;
	/**
	 * Current group members from the memberList extra. Only GroupSetingAct supplies it;
	 * BuiltGroupNameAct leaves it unset, and fillFriendList only copies it in invite mode.
	 */
	List<GroupMember> members;
	
	FriendSelectAdapter friendAdapter =null;
	/**
	 * Keys are indexes into all_friendList. The confirm button looks friends up by these keys, so
	 * FriendsLoadCallback clears both collections together.
	 */
	HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();	// 用于保存列表项被选中状态的集合
	
	/**
	 * Compared with title: equal means invite mode, anything else means create mode.
	 */
	String inviteTitle; 							// 用于确定需要执行的操作(自定义标签)
	String title ;
	String intentTag;
	private UserInfosDao userInfosDao;
	private String myId;
	/**
	 * Read from getIntentValue at startup. It is sent as group_id when inviting and as group_name
	 * when creating.
	 */
	private String groupId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.public_custom_listview);
		Button leftBtn=getTopBtn_left();
		leftBtn.setBackgroundResource(R.drawable.title_back_img);
		leftBtn.setVisibility(View.VISIBLE);
		
		// 标题栏文本控件
		TextView btn_btn=getTopTextView_right();
		btn_btn.setVisibility(View.VISIBLE);	
		btn_btn.setText("确定");
		btn_btn.setOnClickListener(this);
		
		groupId = (String) getIntentValue();
		title = getIntent().getStringExtra("title");
		members = (List<GroupMember>) getIntent().getSerializableExtra("memberList");
		setBaseTitle(title);
		
		visibleContentView();
		
		inviteTitle = getString(R.string.invite_friend_tv_title);
		myId = appvar.GetValue(Constants.LOGIN_USER_ID, "");
		friendAdapter =null;
		userInfosDao = DBManager.getInstance(this).getDaoSession().getUserInfosDao();

		all_friendList = new ArrayList<FriendInfo>();
		emptyView = (TextView)findViewById(R.id.view_empty_tv_empty);
		memberListView = (CustomListView)findViewById(R.id.public_custom_listView);
		memberListView.setOnItemClickListener(this);
		// 设置刷新监听器
		memberListView.setOnRefreshListener(new ListRefreshListener(this));
		
		// The first load passes true for visible; pull-to-refresh reloads with false.
		loadFriends(true);
		
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list view puts a header row at position 0. For example, tapping the first friend
		// gives position 1, which becomes index 0.
		position -= 1;		// 减去头部
		CheckBox cb = (CheckBox) view.findViewById(R.id.search_friend_list_item_iv_CheckBox);
		
		if (inviteTitle.equals(title)) {	// 若为添加群成员功能
			if (!all_friendList.get(position).isIntoGroup()) {				// 只有未加入群组的可点击
				cb.toggle();
				
				// Stored under the same index fillFriendList used, so the confirm button can find
				// this friend again.
				checkedStates.put(position, cb.isChecked());
			}
		} else {
			cb.toggle();						// 改变CheckBox状态
			
			checkedStates.put(position, cb.isChecked());	// 将CheckBox的值保存到集合中
		}
		
	}
	
	/** 加载好友列表 */
	private void loadFriends(boolean visible) {
			// Only the token is sent, so the whole friend list comes back in one reply.
			String url = UriConfig.friendListUri;
			RequestParams params = new RequestParams();	
			params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
			getJSONData(url, visible, params, new FriendsLoadCallback(BuiltGroupAct.this));
	}
	
	/** 将加载到的好友加入列表，邀请成员时标记已在群中的好友 */
	void fillFriendList(List<FriendInfo> list) {
		// The copy lets the removals below leave the members field untouched. It is null in create
		// mode, where the loop never reads it.
		List<GroupMember> left = inviteTitle.equals(title) ? new ArrayList<GroupMember>(members) : null;
		for (int i = 0; i < list.size(); i++) {
			FriendInfo info = list.get(i);
			// Keyed by the reply index i. The callback clears both collections on page 1, so the
			// keys match positions in all_friendList.
			checkedStates.put(i, false);
			if (inviteTitle.equals(title)) {
				boolean inGroup = false;
				// Each matching member is removed from this load's copy so later friends scan a
				// shorter list. A member can mark at most one friend as already in the group.
				for (int j = 0; j < left.size(); j++) {
					GroupMember member = left.get(j);
					if (member.getUser_id().equals(info.getUser_id())) {
						left.remove(member);
						inGroup = true;
						break;
					}
				}
				// Example: members A,B and friends B,C,A give B true, C false and A true, with
				// left ending empty.
				info.setIntoGroup(inGroup);
				all_friendList.add(info);
			} else {
				info.setIntoGroup(false);
				all_friendList.add(info);
			}
		}
		// An empty reply switches to the empty view, but the adapter is still set up below.
		if (all_friendList.isEmpty()) {
			visibleEmptyView();
			emptyView.setText("亲，你还没好友\n\n\r赶快去添加好友吧！");
		}
		// Later loads pass all_friendList to notifyDataSetChangedData instead of building a new
		// adapter.
		if (friendAdapter == null) {
			friendAdapter = new FriendSelectAdapter(this, all_friendList);
			memberListView.setAdapter(friendAdapter);
		} else {
			friendAdapter.notifyDataSetChangedData(all_friendList);
		}
	}
	
	/**
	 * Setting the page back to 1 makes FriendsLoadCallback clear the list and the checked states
	 * before refilling.
	 */
	void resetPageIndex() {
		currentPage = 1;
	}
	
	void reloadFriends() {
		loadFriends(false);
	}
	
	@Override
	protected final void btnOnClick(View view, boolean leftBtn) {
		switch (view.getId()) {
		case R.id.base_title_tv_right_submit:				// 右侧按钮
			
			// With an empty list there is nothing that could be checked.
			if (all_friendList.isEmpty()) {
				ToastShortMessage(R.string.toast_select_friend);
				// Returning here also skips super.btnOnClick.
				return;
			}
			
			final ArrayList<FriendInfo> data = new ArrayList<FriendInfo>();		// 定义一个集合用于接收被选中的列表项数据
			
			//遍历集合，找出被选中项，并保存数据
			StringBuilder sb = new StringBuilder();
			// HashMap iteration order is unspecified, so the order of ids in the string need not
			// follow list order.
			for (Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
				int key = entry.getKey();
				boolean value = entry.getValue();
				if (value) {
					FriendMain.FriendInfo fi = all_friendList.get(key);
					String friendId = fi.getUser_id();
					
					sb.append(friendId).append('|');
					data.add(fi);
				}
			}
			
			String ids = null;
			if (sb.length() > 0) {
				// Drops the trailing separator: checked ids 7 and 9 build "7|9|", which becomes
				// "7|9".
				sb.deleteCharAt(sb.length() - 1);
				ids = sb.toString();
			} else {
				ToastShortMessage(R.string.toast_select_friend);
				// Unlike the return above, break still lets super.btnOnClick run.
				break;
			}
			if (inviteTitle.equals(title)) {			//判断请求的方式
				String url = UriConfig.inviteMembersUri;
				RequestParams params = new RequestParams();
				params.put("user_ids", ids);
				params.put("group_id", groupId);
				params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
				// The selected FriendInfo list goes to the callback, so a successful invite can
				// return exactly those friends.
				submitData(url, "邀请中…", true, params, new InviteMembersCallback(BuiltGroupAct.this, data));
			} else {
				String url = UriConfig.createGroupUri;
				RequestParams params = new RequestParams();
				params.put("user_ids", ids);
				params.put("group_name", groupId); 					//群组的名称
				params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
				// The new group's id comes back in the response and is read by
				// CreateGroupCallback.
				submitData(url, "创建中…", true, params, new CreateGroupCallback(BuiltGroupAct.this));
			}
			
			break;
		default:
			break;
		}
		// Reached after either branch and for other views. It passes true for leftBtn whatever
		// argument came in.
		super.btnOnClick(view, true);
	}
	
	/** 列表适配器 */
	private final class FriendSelectAdapter extends CommonAdapter<FriendInfo> {
		private AsynImageLoaderUtils imageLoader;
		public FriendSelectAdapter(Context context, List<FriendInfo> data) {
			super(context, data, R.layout.search_friend_list_item);
			imageLoader = new AsynImageLoaderUtils(context, R.drawable.personal_head_img);
		}
		@Override
		public final void convert(ViewHolder holder, FriendInfo member, int position, ViewGroup parent) {
			final CheckBox check = holder.getView(R.id.search_friend_list_item_iv_CheckBox);		// 用于选择好友是否加入群聊
			RoundedImageView headImage = holder.getView(R.id.search_friend_list_item_iv_round);
			ImageView userSex = holder.getView(R.id.search_friend_list_item_iv_sex);
			TextView nickname = holder.getView(R.id.search_friend_list_item_tv_nc);
			Button addFriendBtn = holder.getView(R.id.search_friend_list_item_btn_add);
			
			check.setVisibility(View.VISIBLE);				// 设置CheckBox按钮可见
			addFriendBtn.setVisibility(View.GONE);			// 设置加好友按钮不可见
			
			imageLoader.showLoadImage(member.getHeadimg(), headImage, R.drawable.personal_head_img);
			String remark_name = member.getRemark_name();
			// An empty remark falls back to the nickname.
			if (!"".equals(remark_name)) {
				nickname.setText(remark_name);
			} else {
				nickname.setText(member.getNickname());
			}
			// Sex "0" shows the woman icon; any other value, null included, shows the man icon.
			if (("0").equals(member.getSex())) {
				userSex.setImageResource(R.drawable.friend_sex_woman_img);
			} else {
				userSex.setImageResource(R.drawable.friend_sex_man_img);
			}
			// Only invite mode changes the checkbox background. Members already in the group get
			// the grey image. The checkbox itself is never clickable, so a tap on it reaches
			// onItemClick, which keeps checkedStates.
			if (inviteTitle.equals(title)) {
				if (member.isIntoGroup()) {
					check.setBackgroundResource(R.drawable.add_friend_gray_img);
					check.setClickable(false);
				} else {
					check.setBackgroundResource(R.drawable.add_friend_checkbox);
					check.setClickable(false);	
				}
			} 
			
			// Rows are reused, so the check state is set on every bind rather than left over from
			// the previous row.
			check.setChecked(checkedStates.get(position));		// 设置check是否被选定
		}
	}

	/** 下拉刷新：从第一页重新加载好友 */
	static final class ListRefreshListener implements CustomListView.OnRefreshListener {
		private final BuiltGroupAct act;

		ListRefreshListener(BuiltGroupAct act) {
			this.act = act;
		}

		@Override
		public void onRefresh() {
			act.resetPageIndex();
			act.reloadFriends();
		}
	}

	/** 好友列表加载回调 */
	static final class FriendsLoadCallback implements OnLoadingDataSuccess {
		private final BuiltGroupAct act;

		FriendsLoadCallback(BuiltGroupAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String content) {
			CommonJson<FriendMain> re = CommonJson.fromJson(content, FriendMain.class);
			String responseCode = re.getResponseCode();
			// Ends the refresh spinner before the code is checked, so it also stops on failure.
			act.memberListView.onRefreshComplete();
			if ("1".equals(responseCode)) {
				// 第一页（含下拉刷新）重新填充列表
				if (act.currentPage == 1) {
					act.all_friendList.clear();
					act.checkedStates.clear();
				}
				// A missing responseData or users list becomes an empty list, which shows the
				// empty view.
				List<FriendInfo> users = re.getResponseData() == null ? null : re.getResponseData().getUsers();
				act.fillFriendList(users == null ? new ArrayList<FriendInfo>() : users);
			} else if ("0".equals(responseCode)) {
				act.quitProgram();
			} else {
				act.ToastShortMessage(act.respondCodeMsg(responseCode, re.getResponseMsg()));
			}
		}
	}

	/** 邀请成员回调：把邀请的好友交回群聊设置界面 */
	static final class InviteMembersCallback implements OnLoadingDataSuccess {
		private final BuiltGroupAct act;
		private final ArrayList<FriendInfo> selected;

		InviteMembersCallback(BuiltGroupAct act, ArrayList<FriendInfo> selected) {
			this.act = act;
			this.selected = selected;
		}

		@Override
		public void onSuccess(String content) {
			// If parsing throws, the code stays "" and the failure toast is shown.
			String responseCode = "";
			try {
				responseCode = act.resolveSubmitData(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if ("1".equals(responseCode)) {
				act.ToastShortMessage("邀请成功");
				act.setResult(RESULT_OK, new Intent().putExtra("list", selected));
				act.finish();
			} else if ("0".equals(responseCode)) {
				act.quitProgram();
			} else {
				act.ToastShortMessage("邀请失败");
			}
		}
	}

	/** 创建群组回调：关闭群名称界面，进入群聊 */
	static final class CreateGroupCallback implements OnLoadingDataSuccess {
		private final BuiltGroupAct act;

		CreateGroupCallback(BuiltGroupAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String content) {
			try {
				JSONObject obj = new JSONObject(content);
				String responseCode = obj.getString("responseCode");
				if ("1".equals(responseCode)) {
					String newGroupId = obj.getJSONObject("responseData").getString("group_id");
					act.ToastShortMessage("创建成功");
					// BuiltGroupNameAct listens for this action and closes itself, so going back
					// does not land on the name screen.
					act.sendBroadcast(new Intent(Constants.GROUP_NAME_CHANGE));
					// 创建模式下 groupId 保存的是群组名称
					RongIM.getInstance().startGroupChat(act, newGroupId, act.groupId);
					act.finish();
				} else if ("0".equals(responseCode)) {
					act.quitProgram();
				} else {
					act.ToastShortMessage("创建失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				act.ToastShortMessage("创建失败");
			}
		}
	}
}
