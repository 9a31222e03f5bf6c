/*
 * Holds the emoji table as a single delimited string that pairs image file names with bracketed
 * text tags.
 */
package com.talmeren.wph.view.face;

public class FaceData {
	/**
	 * Entries are separated by '#'. Each entry is a file name, a comma, then a tag in square
	 * brackets, for example "emoji_2.png,[憋嘴]". File names run in order from emoji_1.png to
	 * emoji_101.png, one entry per number. Any parser must split on '#' first and then on the
	 * first comma. Adding an entry means appending "#emoji_N.png,[tag]" without a trailing '#'.
	 */
	public static String faceStr = "emoji_1.png,[微笑]#emoji_2.png,[憋嘴]#emoji_3.png,[色]#emoji_4.png,[发呆]"
			+ "#emoji_5.png,[得意]#emoji_6.png,[流泪]#emoji_7.png,[害羞]#emoji_8.png,[闭嘴]#emoji_9.png,[睡]"
			+ "#emoji_10.png,[大哭]#emoji_11.png,[尴尬]#emoji_12.png,[发怒]#emoji_13.png,[调皮]#emoji_14.png,[呲牙]"
			+ "#emoji_15.png,[惊讶]#emoji_16.png,[难过]#emoji_17.png,[酷]#emoji_18.png,[冷汗]#emoji_19.png,[抓狂]"
			+ "#emoji_20.png,[吐]#emoji_21.png,[偷笑]#emoji_22.png,[愉快]#emoji_23.png,[白眼]#emoji_24.png,[傲慢]"
			+ "#emoji_25.png,[饥饿]#emoji_26.png,[困]#emoji_27.png,[惊恐]#emoji_28.png,[流汗]#emoji_29.png,[憨笑]"
			+ "#emoji_30.png,[悠闲]#emoji_31.png,[奋斗]#emoji_32.png,[咒骂]#emoji_33.png,[疑问]#emoji_34.png,[嘘]"
			+ "#emoji_35.png,[晕]#emoji_36.png,[疯了]#emoji_37.png,[衰]#emoji_38.png,[骷髅]#emoji_39.png,[敲打]"
			+ "#emoji_40.png,[再见]#emoji_41.png,[擦汗]#emoji_42.png,[抠鼻]#emoji_43.png,[鼓掌]#emoji_44.png,[糗大了]"
			+ "#emoji_45.png,[坏笑]#emoji_46.png,[左哼哼]#emoji_47.png,[右哼哼]#emoji_48.png,[哈欠]#emoji_49.png,[鄙视]"
			+ "#emoji_50.png,[委屈]#emoji_51.png,[快哭了]#emoji_52.png,[阴险]#emoji_53.png,[亲亲]#emoji_54.png,[吓]"
			+ "#emoji_55.png,[可怜]#emoji_56.png,[菜刀]#emoji_57.png,[西瓜]#emoji_58.png,[啤酒]#emoji_59.png,[篮球]"
			+ "#emoji_60.png,[乒乓]#emoji_61.png,[咖啡]#emoji_62.png,[米饭]#emoji_63.png,[猪头]#emoji_64.png,[玫瑰]"
			+ "#emoji_65.png,[凋谢]#emoji_66.png,[嘴唇]#emoji_67.png,[爱心]#emoji_68.png,[心碎]#emoji_69.png,[蛋糕]"
			+ "#emoji_70.png,[闪电]#emoji_71.png,[炸弹]#emoji_72.png,[刀]#emoji_73.png,[足球]#emoji_74.png,[瓢虫]"
			+ "#emoji_75.png,[便便]#emoji_76.png,[月亮]#emoji_77.png,[太阳]#emoji_78.png,[礼物]#emoji_79.png,[拥抱]"
			+ "#emoji_80.png,[强]#emoji_81.png,[弱]#emoji_82.png,[握手]#emoji_83.png,[胜利]#emoji_84.png,[抱拳]"
			+ "#emoji_85.png,[勾引]#emoji_86.png,[拳头]#emoji_87.png,[差劲]#emoji_88.png,[爱你]#emoji_89.png,[NO]"
			+ "#emoji_90.png,[OK]#emoji_91.png,[爱情]#emoji_92.png,[飞吻]#emoji_93.png,[跳跳]#emoji_94.png,[发抖]"
			+ "#emoji_95.png,[怄火]#emoji_96.png,[转圈]#emoji_97.png,[磕头]#emoji_98.png,[回头]#emoji_99.png,[跳绳]"
			+ "#emoji_100.png,[投降]#emoji_101.png,[激动]";
}
