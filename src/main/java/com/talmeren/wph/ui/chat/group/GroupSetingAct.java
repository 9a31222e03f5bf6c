/*
 * Shows a group's members in a grid with a trailing add cell, and lets the user rename the group,
 * invite or remove members, or quit or dismiss the group. onCreate requests the member list.
 * LoadMembersCallback sorts the members admins first, stores the admin's id in role, and labels
 * the action button dismiss for the admin or quit for everyone else. That label then drives
 * behaviour: only the dismiss label allows opening BuiltGroupNameAct, and the label picks which
 * endpoint the confirm dialog calls. Invite and rename results come back through onActivityResult
 * and update members and the grid locally. A long-press by the admin toggles delete markers, and
 * tapping a marker removes that member on the server.
 */
package com.talmeren.wph.ui.chat.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.dialogs.DialogConfirm;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.entitys.FriendMain.FriendInfo;
import com.talmeren.wph.entitys.GroupMain.GroupMember;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.utils.AsynImageLoaderUtils;
import com.talmeren.wph.utils.ViewHolder;
import com.talmeren.wph.view.MyGridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊设置界面
 */
public class GroupSetingAct extends BaseActivity implements OnItemClickListener, OnItemLongClickListener{

	/**
	 * Set just before the confirm dialog opens and read by QuitGroupDialogListener, so the dialog
	 * acts on the label seen at click time.
	 */
	String pendingAction = "";	// 等待请求的动作（服务器操作）
	String pendingActionName = "";	// 即将进行的操作名称，用于显示给用户（如：退出，解散）
	
	
	MemberGridAdapter memberAdapter;		// 成员 grid 适配器
	
	
	/**
	 * Null until LoadMembersCallback runs. The adapter is given this same list, and
	 * onActivityResult and MemberDeleteListener change it in place.
	 */
	List<GroupMember> members;
	
	MyGridView memberGrid;
	TextView memberCountText;
	private LinearLayout groupNameLayout;
	Button actionButton;
	
	private TextView groupNameText;
	private String groupName;
	/**
	 * Request codes that tell the two results apart in onActivityResult.
	 */
	private int requestNameCode = 10;			// 群名称修改请求码
	private int requestMembersCode = 11;		// 添加群成员请求码
	String groupId;
	/**
	 * User id of a member whose isAdmin is "1". It is compared with userId to decide admin rights.
	 */
	String role;
	String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.group_seting_act);
		setBaseTitle("聊天设置");
		
		groupId = (String) getIntentValue();
		groupName = getIntent().getStringExtra("groupName");
		
		Button leftBtn = getTopBtn_left();
		leftBtn.setBackgroundResource(R.drawable.title_back_img);
		leftBtn.setVisibility(View.VISIBLE);
		
		setMainBackground(R.color.light_gray_bg);
		
		userId = appvar.GetValue(Constants.LOGIN_USER_ID, "");
		
		
		memberGrid = (MyGridView) findViewById(R.id.group_seting_act_MyGridView);
		memberCountText = (TextView) findViewById(R.id.group_seting_act_tv_memberNum);
		groupNameLayout = (LinearLayout) findViewById(R.id.group_seting_act_linear_groupName);
		groupNameText = (TextView) findViewById(R.id.group_seting_act_tv_groupName);	// 群名称
		
		actionButton = (Button) findViewById(R.id.group_seting_act_btn_quit);
		
		groupNameLayout.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		memberGrid.setOnItemClickListener(this);
		memberGrid.setOnItemLongClickListener(this);
		
		groupNameText.setText(groupName);
		
		
		String url = UriConfig.groupMembersUri;
		RequestParams params = new RequestParams();
		params.put("group_id", groupId);
		params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
		// Passes false for visible. The grid has no adapter until the reply arrives.
		getJSONData(url, false, params, new LoadMembersCallback(this));
	}
	
	void sendRequest(String url, String loadingMsg, RequestParams params, OnLoadingDataSuccess callback) {
		submitData(url, loadingMsg, true, params, callback);
	}
	
	/** 携带群组ID与token发起群操作请求 */
	void requestGroupAction(String url, String loadingMsg, String actionName, String actionArg) {
		RequestParams params = new RequestParams();
		params.put("group_id", groupId);
		params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
		submitData(url, loadingMsg, true, params, new GroupActionCallback(this, actionName, actionArg));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The add cell comes after the members: with 5 members at positions 0 to 4, the add cell
		// is at 5.
		if (position == members.size()) {
			Intent intent = new Intent(this, BuiltGroupAct.class);
			intent.putExtra("intentTag", (Serializable) groupId);
			intent.putExtra("title", getString(R.string.invite_friend_tv_title));
			// Passing the current members lets BuiltGroupAct flag friends who are already in the
			// group.
			intent.putExtra("memberList", (Serializable) members);
			startActivityForResult(intent, requestMembersCode);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A long-press on the add cell does nothing.
		if (members.size() == position) {
			return false;
		}
		// Only the admin can toggle delete markers. The method returns false in every case,
		// leaving the event unconsumed.
		if (userId.equals(role)) {
			memberAdapter.toggleDeleteMode();
		}
		return false;
	}
	
	/**
	 * Renders members.size() + 1 cells: the members in list order, then the add cell.
	 * deleteVisibility applies to the delete marker of every member except position 0, which after
	 * sorting holds an admin whenever one exists.
	 */
	final class MemberGridAdapter extends BaseAdapter {

		private Context context;
		private List<GroupMember> members;
		private int deleteVisibility = View.GONE;				// 用于设定删除layout的状态标识，默认隐藏
		private AsynImageLoaderUtils imageLoader;
		
		public MemberGridAdapter(Context context, List<GroupMember> members) {
			this.context = context;
			this.members = members;
			imageLoader = new AsynImageLoaderUtils(context, R.drawable.personal_head_img);
		}
		
		private GroupMember getMember(int position) {
			return members.get(position);
		}
		
		/**
		 * Flips every marker at once and redraws the grid.
		 */
		public final void toggleDeleteMode() {
			if (View.GONE == deleteVisibility) {
				deleteVisibility =View.VISIBLE;
			} else {
				deleteVisibility = View.GONE;
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Callers pass the same list they changed in place, so the call mainly forces a redraw.
		 */
		public final void updateMembers(List<GroupMember> members) {
			this.members = members;
			notifyDataSetChanged();
		}
		
		@Override
		public final int getCount() {
			// 多出一项用于显示+号
			return members.size() + 1;
		}

		@Override
		public final Object getItem(int position) {
			return getMember(position);
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.group_seting_list_item, position);
			
			LinearLayout linearDelete = holder.getView(R.id.group_seting_list_item_linear_delete);
			ImageView headImageView = holder.getView(R.id.group_seting_list_item_iv_head);
			TextView nameTextView = holder.getView(R.id.group_seting_list_item_tv_name);
			
			// Head size is read from appvar under KEY_HEAD_SIZE, defaulting to 100, and is applied
			// to both width and height on every bind.
			int headSize = appvar.GetValue(Constants.KEY_HEAD_SIZE, 100);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headImageView.getLayoutParams();
			params.width = headSize;
			params.height = headSize;
			
			if (members.size() == position) {				// 当大小等于position时，显示+按钮
				linearDelete.setVisibility(View.GONE);
				nameTextView.setVisibility(View.GONE);
				headImageView.setImageResource(R.drawable.btn_add_photo);
			} else {
				if (position == 0) {									// 第一个位置标识成红色
					nameTextView.setTextColor(Color.rgb(255, 0, 0));
				} else {
					nameTextView.setTextColor(Color.rgb(51, 51, 51));
				}
				GroupMember member = getMember(position);
				String name = member.getRemark_name();
				if (name != null && !"".equals(name)) {
					nameTextView.setText(name);
				} else {
					nameTextView.setText(member.getNickname());
				}
				if (position != 0) {
					linearDelete.setVisibility(deleteVisibility);
				} else {
					linearDelete.setVisibility(View.GONE);
				}
				// A new listener on each bind ties the marker to this row's member, so a reused
				// view never deletes the previous member.
				linearDelete.setOnClickListener(new MemberDeleteListener(this, member));
				nameTextView.setVisibility(View.VISIBLE);
				imageLoader.showLoadImage(member.getHeadimg(), headImageView, R.drawable.personal_head_img);
			}
			
			return holder.getConvertView();
		}
		
	}
	
	/** 群组成员集合按照管理员优先排序 */
	final class MemberAdminComparator implements Comparator {
		@Override
		public final int compare(Object lhs, Object rhs) {
			GroupMember m1 = (GroupMember) lhs;
			GroupMember m2 = (GroupMember) rhs;
			return (m2.getIsAdmin().compareTo(m1.getIsAdmin()));
		}
	}
	
	@Override
	protected final void btnOnClick(View view, boolean leftBtn) {
		switch (view.getId()) {
		case R.id.group_seting_act_linear_groupName:
			// Admin rights are checked through the button label set by LoadMembersCallback; only
			// the dismiss label, shown to the admin, allows a rename.
			String btnText = actionButton.getText().toString();
			if (getString(R.string.group_chat_set_btn_dismiss).equals(btnText)) {
				Intent intent = new Intent(GroupSetingAct.this, BuiltGroupNameAct.class);
				// A non-null name puts BuiltGroupNameAct into rename mode.
				intent.putExtra("intentTag", (Serializable) groupName);					// 传递群组名称
				intent.putExtra("groupId", groupId);
				startActivityForResult(intent, requestNameCode);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				ToastShortMessage("群主才能修改群名称");
			}
			
			break;
			
		case R.id.group_seting_act_btn_quit:
			String btnTitle = actionButton.getText().toString();
			// An empty label does nothing, and the return skips super.btnOnClick.
			if ("".equals(btnTitle)) {
				return;
			}
			// msg stays "" when the label matches neither string, and the method then returns
			// without showing a dialog.
			String msg = "";
			if (getString(R.string.group_chat_set_btn_quit).equals(btnTitle)) {
				msg = getString(R.string.group_chat_set_dialog_quit_msg);
				pendingAction = UriConfig.quitGroupUri;
				pendingActionName = "退出";
			} else if (getString(R.string.group_chat_set_btn_dismiss).equals(btnTitle)) {
				msg = getString(R.string.group_chat_set_dialog_dismiss_msg);
				pendingAction = UriConfig.dismissGroupUri;
				pendingActionName = "解散";
			}
			if ("".equals(msg)) {
				return;
			}
			DialogConfirm dialog = new DialogConfirm(GroupSetingAct.this, msg, true);
			// The listener reads pendingAction and pendingActionName, which were set just above.
			dialog.SetOnSuccessListener(new QuitGroupDialogListener(GroupSetingAct.this));
			dialog.show();
			break;
		}
		super.btnOnClick(view, true);
	}

	/** 活动结果回调 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent skips both branches.
		if (data != null) {
			if (requestNameCode == requestCode && RESULT_OK == resultCode) {
				groupName = data.getStringExtra("name");
				groupNameText.setText(groupName);
			} else if (requestMembersCode == requestCode && RESULT_OK == resultCode) {
				// Each friend becomes a non-admin GroupMember built from its FriendInfo fields and
				// appended to members. The server is not queried again.
				ArrayList<FriendInfo> list = (ArrayList<FriendInfo>) data.getSerializableExtra("list");
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						FriendInfo info = list.get(i);
						GroupMember member = new GroupMember();
						member.setHeadimg(info.getHeadimg());
						member.setIsAdmin("0");
						member.setSex(info.getSex());
						member.setNickname(info.getNickname());
						member.setUser_id(info.getUser_id());
						member.setUser_name(info.getUser_name());
						member.setRemark_name(info.getRemark_name());
						
						members.add(member);
						
						// members is the same list the adapter holds, so this call only redraws.
						memberAdapter.updateMembers(members);
					}
					showMemberCount();
				}
			}
		}
	}

	/** 显示成员人数 */
	void showMemberCount() {
		// For example, 5 members display "5人".
		memberCountText.setText(members.size() + "人");
	}

	/**
	 * 群成员加载回调：成员按管理员优先排序，群主(isAdmin为"1")记为role，
	 * 群主显示解散按钮，其他成员显示退出按钮
	 */
	final class LoadMembersCallback implements OnLoadingDataSuccess {
		private final GroupSetingAct act;

		LoadMembersCallback(GroupSetingAct act) {
			this.act = act;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String content) {
			try {
				JSONObject obj = new JSONObject(content);
				String responseCode = obj.getString("responseCode");
				if ("1".equals(responseCode)) {
					String list = obj.getJSONObject("responseData").getJSONArray("members").toString();
					// Replaces members with a freshly parsed list, and the adapter built below
					// holds that new list. If several members have isAdmin "1", role ends as the
					// last one in sorted order.
					act.members = new Gson().fromJson(list, new TypeToken<ArrayList<GroupMember>>(){}.getType());
					// Sorting before the adapter is built keeps an admin at position 0, which the
					// adapter colours red and never marks for deletion.
					Collections.sort(act.members, new MemberAdminComparator());
					for (GroupMember member : act.members) {
						if ("1".equals(member.getIsAdmin())) {
							act.role = member.getUser_id();
						}
					}
					act.showMemberCount();
					if (act.userId.equals(act.role)) {
						act.actionButton.setText(R.string.group_chat_set_btn_dismiss);
					} else {
						act.actionButton.setText(R.string.group_chat_set_btn_quit);
					}
					act.memberAdapter = new MemberGridAdapter(act, act.members);
					act.memberGrid.setAdapter(act.memberAdapter);
				} else if ("0".equals(responseCode)) {
					act.quitProgram();
				} else {
					// optString returns "" when responseMsg is absent, so a missing message does
					// not throw.
					act.ToastShortMessage(act.respondCodeMsg(responseCode, obj.optString("responseMsg")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				act.ToastShortMessage("获取群成员失败");
			}
		}
	}

	/** 确认退出/解散群组 */
	final class QuitGroupDialogListener implements DialogInterface.OnClickListener {
		private final GroupSetingAct act;

		QuitGroupDialogListener(GroupSetingAct act) {
			this.act = act;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismisses the dialog, then sends the request with loading text built from the action
			// name, such as "退出中…".
			dialog.dismiss();
			act.requestGroupAction(act.pendingAction, act.pendingActionName + "中…", act.pendingActionName, act.groupId);
		}
	}

	/** 退出/解散群组回调 */
	final class GroupActionCallback implements OnLoadingDataSuccess {
		private final GroupSetingAct act;
		private final String actionName;

		GroupActionCallback(GroupSetingAct act, String actionName, String actionArg) {
			this.act = act;
			this.actionName = actionName;
		}

		@Override
		public void onSuccess(String content) {
			String responseCode = "";
			try {
				responseCode = act.resolveSubmitData(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Finishes with RESULT_OK and no data, so the caller only learns that the action
			// succeeded.
			if ("1".equals(responseCode)) {
				act.ToastShortMessage(actionName + "成功");
				act.setResult(RESULT_OK);
				act.finish();
			} else if ("0".equals(responseCode)) {
				act.quitProgram();
			} else {
				act.ToastShortMessage(actionName + "失败");
			}
		}
	}

	/** 点击删除标识：从服务器和列表中移除该成员 */
	final class MemberDeleteListener implements View.OnClickListener {
		private final MemberGridAdapter adapter;
		private final GroupMember member;

		MemberDeleteListener(MemberGridAdapter adapter, GroupMember member) {
			this.adapter = adapter;
			this.member = member;
		}

		@Override
		public void onClick(View v) {
			RequestParams params = new RequestParams();
			params.put("group_id", groupId);
			params.put("user_id", member.getUser_id());
			params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
			sendRequest(UriConfig.removeMemberUri, "删除中…", params, new OnLoadingDataSuccess() {

				@Override
				public void onSuccess(String content) {
					String responseCode = "";
					try {
						responseCode = resolveSubmitData(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if ("1".equals(responseCode)) {
						// Removes by object; member was taken from this same list when the row was
						// bound.
						members.remove(member);
						adapter.updateMembers(members);
						showMemberCount();
					} else if ("0".equals(responseCode)) {
						quitProgram();
					} else {
						ToastShortMessage("删除失败");
					}
				}
			});
		}
	}
}
