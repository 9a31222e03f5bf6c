/*
 * Endpoint URLs built by plain string concatenation onto SERVER, which is read from the wph.server
 * system property when the class loads, with a built-in default otherwise. All constants are
 * computed during class initialization, so setting the property afterwards changes none of them.
 * The base must end with a slash, because the paths are appended without one.
 */
package com.talmeren.wph.config;

/**
 * 服务器地址：全部由系统属性 wph.server 拼出（默认 http://127.0.0.1:8080/）
 */
public class UriConfig {

	/**
	 * System.getProperty returns the second argument when the property is absent, so an empty
	 * value set on purpose is used as is.
	 */
	public static final String SERVER = System.getProperty("wph.server", "http://127.0.0.1:8080/");

	// 登录、注册、密码
	public static final String userLoginUri = SERVER + "user/login";
	public static final String wxLoginUri = SERVER + "user/wxLogin";
	public static final String logoutUri = SERVER + "user/logout";
	public static final String yzCodeUri = SERVER + "user/smsCode";
	public static final String webRigisterUri = SERVER + "user/register";
	public static final String forgetPassUri = SERVER + "user/forgetPassword";
	public static final String modifyPassUri = SERVER + "user/modifyPassword";
	public static final String modifyNcUri = SERVER + "user/modifyNickname";
	public static final String modifySexUri = SERVER + "user/modifySex";
	public static final String modifyHeadUri = SERVER + "user/modifyHead";
	public static final String bindMobileUri = SERVER + "user/bindMobile";
	public static final String myInfoUri = SERVER + "user/myInfo";
	public static final String userInfoUri = SERVER + "user/info";

	// 微信授权
	public static final String xwTokenUri = SERVER + "sns/oauth2/access_token";
	/**
	 * These third-party login endpoints are also built on SERVER, so those requests go through the
	 * same base as the rest.
	 */
	public static final String xwUserInfoUri = SERVER + "sns/userinfo";

	// 玩友
	public static final String friendSearchUri = SERVER + "friend/search";
	public static final String applyFriendUri = SERVER + "friend/apply";
	public static final String addFriendUri = SERVER + "friend/answer";
	public static final String friendListUri = SERVER + "friend/list";
	public static final String delFriendUri = SERVER + "friend/delete";
	public static final String friendRemarkUri = SERVER + "friend/remark";

	// 群组
	public static final String groupListUri = SERVER + "group/list";
	public static final String groupMembersUri = SERVER + "group/members";
	public static final String createGroupUri = SERVER + "group/create";
	public static final String inviteMembersUri = SERVER + "group/invite";
	public static final String renameGroupUri = SERVER + "group/rename";
	public static final String quitGroupUri = SERVER + "group/quit";
	public static final String dismissGroupUri = SERVER + "group/dismiss";
	public static final String removeMemberUri = SERVER + "group/removeMember";

	// 动态
	public static final String trendsListUri = SERVER + "trends/list";
	public static final String sendTrendsUri = SERVER + "trends/send";
	public static final String delTrendsListUri = SERVER + "trends/delete";
	public static final String trendsDetailUri = SERVER + "trends/detail";
	public static final String trendsCommentUri = SERVER + "trends/comment";
	public static final String delCommentUri = SERVER + "trends/delComment";
	public static final String praiseUri = SERVER + "trends/praise";
	public static final String praiseListUri = SERVER + "trends/praiseList";
	public static final String reportTrendsUri = SERVER + "trends/report";

	// 版本更新
	public static final String appUpdateUri = SERVER + "app/update";

	// 又拍云表单上传
	public static final String upYunUri = SERVER + "upyun/";

	// 网页（webWphUri 已带 ?，后面接 &…）
	public static final String webWphUri = SERVER + "web/shop?from=app";
	/**
	 * Unlike webWphUri, these page URLs carry no query string, so the first appended parameter
	 * needs ? rather than &.
	 */
	public static final String playUri = SERVER + "web/play";
	public static final String myBKUri = SERVER + "web/treasury";
	public static final String webAllDDUri = SERVER + "web/orders";
	public static final String webReceiveAddUri = SERVER + "web/address";
	public static final String webManageUri = SERVER + "web/funds";
	public static final String webLeagueUri = SERVER + "web/league";

}
