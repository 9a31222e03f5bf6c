/*
 * Constants with no behaviour: preference key names, broadcast action strings, UI labels and
 * option arrays, the photo directory, and upload and login settings. Key comments give the stored
 * type or its coded values. Array positions carry meaning: the XB_ARR index is the stored sex
 * value, so "0" maps to its first entry, and the PHOTO_ARR index chooses between camera and
 * gallery. Changing a key string moves where values are read and written, so values stored under
 * the old key are no longer found. photoPath is computed once, when the class loads, from the
 * external storage root.
 */
package com.talmeren.wph.config;

import android.os.Environment;

/**
 * 常量：偏好设置的键、广播、数组及本地配置
 */
public class Constants {

	// ========== 偏好设置的键 ==========
	/** 是否第一次打开应用（boolean） */
	public static final String LANDING_FIRST = "landing_first";
	/** 是否自动登录（boolean） */
	public static final String KEY_LANDING_ISREMEMBER = "key_landing_isremember";
	/** 是否记住账号密码（boolean） */
	public static final String KEY_ISREMEMBER = "key_isremember";
	/** 登录账号 */
	public static final String LOGIN_USER_NAME = "login_user_name";
	/** 用户输入的密码 */
	public static final String LOGIN_PT_PASSWOR = "login_pt_password";
	/** 服务器返回的密码 */
	public static final String LOGIN_PASSWOR = "login_password";
	/** 登录令牌 */
	public static final String LOGIN_TOKEN = "login_token";
	/** 性别 "0"女 "1"男 */
	public static final String LOGIN_SEX = "login_sex";
	/** 出生日期 */
	public static final String LOGIN_BIRTHDAY = "login_birthday";
	/** 头像 */
	public static final String LOGIN_HEAD = "login_head";
	/** 昵称 */
	public static final String LOGIN_NC = "login_nc";
	/** 用户ID */
	public static final String LOGIN_USER_ID = "login_user_id";
	/** 绑定的手机号 */
	public static final String LOGIN_MOBILE = "login_mobile";
	/** 联盟ID（int） */
	public static final String KEY_LEAGUE = "key_league";
	/** 宝库名称 */
	public static final String KEY_BAOKU_NAME = "key_baoku_name";
	/** 融云令牌 */
	public static final String LOGIN_CLOULD_TOKEN = "login_cloud_token";
	/** 登录方式 "0"账号 "1"微信 */
	public static final String LOGIN_TYPE = "login_type";
	/** 微信unionid */
	public static final String LOGIN_UNION_ID = "login_union_id";
	/** 相册图片的宽度（int，px） */
	public static final String ALBUM_IMAGE_WEIGHT = "album_image_weight";
	/** 群成员头像的大小（int，px） */
	public static final String KEY_HEAD_SIZE = "key_head_size";
	/** 新消息声音提醒（boolean） */
	public static final String NEW_MESSAGE_VOICE = "new_message_voice";
	/** 新消息震动提醒（boolean） */
	public static final String NEW_MESSAGE_SHAKE = "new_message_shake";

	// ========== 广播 ==========
	/** 关闭页面（退出登录） */
	public static final String FINISH_MY_VIEW = "com.talmeren.wph.action.FINISH_MY_VIEW";
	/** 修改密码后回到登录页 */
	public static final String MODIFY_PASSWORD_LANDING = "com.talmeren.wph.action.MODIFY_PASSWORD_LANDING";
	/** 更新头像 */
	public static final String UPDATE_HEAD_VIEW = "com.talmeren.wph.action.UPDATE_HEAD_VIEW";
	/** 更新好友列表 */
	public static final String UPDATE_FRIEND_VIEW = "com.talmeren.wph.action.UPDATE_FRIEND_VIEW";
	/** 群名称修改 */
	public static final String GROUP_NAME_CHANGE = "com.talmeren.wph.action.GROUP_NAME_CHANGE";
	/** 更新动态列表 */
	public static final String UPDATE_TRENDS_VIEW = "com.talmeren.wph.action.UPDATE_TRENDS_VIEW";
	/** 更新全部动态列表 */
	public static final String UPDATE_All_TRENDS_VIEW = "com.talmeren.wph.action.UPDATE_All_TRENDS_VIEW";
	/** 更新动态的评论 */
	public static final String UPDATE_TRENDS_DIS_COUNT = "com.talmeren.wph.action.UPDATE_TRENDS_DIS_COUNT";
	/** 动态点赞 */
	public static final String ADD_TRENDS_PRAISE_COUNT = "com.talmeren.wph.action.ADD_TRENDS_PRAISE_COUNT";
	/** 动态取消点赞 */
	public static final String DEL_TRENDS_PRAISE_COUNT = "com.talmeren.wph.action.DEL_TRENDS_PRAISE_COUNT";
	/** 更新发帖的图片 */
	public static final String UPDATE_TRENDS_PHOTO_VIEW = "com.talmeren.wph.action.UPDATE_TRENDS_PHOTO_VIEW";
	/** 更新相册 */
	public static final String UPDATE_ALBUM_VIEW = "com.talmeren.wph.action.UPDATE_ALBUM_VIEW";
	/** 关闭相册 */
	public static final String FINISH_ALBUM_VIEW = "com.talmeren.wph.action.FINISH_ALBUM_VIEW";

	// ========== 界面 ==========
	public static final String CANCLE_BTN = "取消";
	/** 性别，下标即性别值：0女 1男 */
	public static final String[] XB_ARR = {"女", "男"};
	/** 0拍照 1相册 */
	public static final String[] PHOTO_ARR = {"拍照", "从相册选择"};
	/** 相册的来源，[0]发帖 */
	public static final String[] ALBUM_TYPE = {"trends"};
	/**
	 * Labels for the profile fields (head image, nickname, sex), written in the same language as
	 * the other UI strings above.
	 */
	public static final String DATUM_CN_HEAD = "头像";
	public static final String DATUM_CN_NC = "昵称";
	public static final String DATUM_CN_SEX = "性别";

	/** 拍照图片的保存目录 */
	public static final String photoPath = Environment.getExternalStorageDirectory().getPath() + "/wph/photo/";

	// ========== 又拍云（表单上传，本地设置） ==========
	public static final String UPYUN_BUCKET = "wph";
	public static final String UPYUN_TOKEN = "wph-upyun-form-secret";

	// ========== 微信（占位） ==========
	public static final String APP_ID = "wx0000000000000000";
	public static final String APP_SECRET = "00000000000000000000000000000000";
}
