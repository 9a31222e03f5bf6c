/*
 * Checks, under Robolectric, three behaviours that the trend screens depend on. CustomListView's
 * built-in header shifts item positions, TrendsDetailAct checks comment length before sending, and
 * FaceConversionUtil replaces known emoji tags with ImageSpans. The comment test posts its trend
 * through the TrendsTest helpers and then counts what the stub server stored.
 */
package com.talmeren.wph;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.talmeren.wph.ui.find.TrendsDetailAct;
import com.talmeren.wph.utils.ApplicationVar;
import com.talmeren.wph.view.CustomListView;
import com.talmeren.wph.view.face.FaceConversionUtil;

/** Rules that the trends feed and its detail screen rest on: list rows, comment length, emoji. */
public class TrendsRulesTest extends WphTestBase {

	/** Its own pull-down header is row 0: callers take position-1 (one more header of their own: position-2). */
	@Test
	public void customListViewHeaderOffset() {
		Context c = ApplicationVar.getApplication();
		CustomListView plain = new CustomListView(c);
		plain.setAdapter(new ArrayAdapter<String>(c, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		// One header exists before any is added, so adapter item 0 sits at position 1 and the last
		// of three items at position 3.
		assertEquals(1, plain.getHeaderViewsCount());
		assertEquals("a", plain.getItemAtPosition(1));
		assertEquals("c", plain.getItemAtPosition(3));
		CustomListView withHead = new CustomListView(c);
		// A caller's own header comes after the built-in one and pushes the first item to position
		// 2.
		withHead.addHeaderView(new android.view.View(c), null, false);
		withHead.setAdapter(new ArrayAdapter<String>(c, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		assertEquals("a", withHead.getItemAtPosition(2));
		assertEquals("b", withHead.getItemAtPosition(3));
	}

	/** A comment must be 5 to 255 characters; only those reach the server. */
	@Test
	public void commentLengthRules() throws Exception {
		signIn("tr_rules_len");
		String id = TrendsTest.post("评论字数", "[]");
		Intent i = new Intent(ApplicationVar.getApplication(), TrendsDetailAct.class);
		i.putExtra("intentTag", TrendsTest.info(id));
		// discuss true opens the detail with the comment input shown, as the list's comment button
		// does.
		i.putExtra("discuss", true);
		TrendsDetailAct d = start(TrendsDetailAct.class, i);
		ListView comments = d.findViewById(R.id.public_custom_listView);
		TrendsTest.await("comments loaded", () -> comments.getAdapter() != null);
		EditText et = d.findViewById(R.id.chat_faceLook_et_sendmessage);
		// 255 copies of one character fill the limit exactly; appending "!" makes 256, which must
		// be refused.
		char[] max = new char[255];
		Arrays.fill(max, '好');
		// Each case pairs a text with its expected toast, or with null when it should post; only
		// the 5-character and 255-character texts are null.
		String[][] cases = { { "", "评论内容不能为空" }, { "四个字啊", "评论内容不能少于5个字" }, { "五个字评论", null },
				{ new String(max), null }, { new String(max) + "!", "评论内容不能超过255个字" } };
		int posted = 0;
		for (String[] k : cases) {
			// Resetting toasts keeps an earlier case's message from satisfying this case's check.
			ShadowToast.reset();
			et.setText(k[0]);
			d.findViewById(R.id.chat_faceLook_btn_send).performClick();
			if (k[1] == null) {
				final int n = ++posted;
				// posted counts accepted comments, so the wait is for the list to reach exactly
				// that many; the newest comment is row 0.
				TrendsTest.await("comment " + k[0].length(), () -> TrendsTest.rows(comments) == n);
				assertEquals(k[0], ((android.widget.TextView) TrendsTest.row(comments, 0).findViewById(R.id.trends_detail_list_item_tv_content))
						.getText().toString());
			} else {
				assertEquals(k[1], ShadowToast.getTextOfLatestToast());
			}
		}
		synchronized (server()) {
			// Two stored comments confirm that none of the refused texts reached the server.
			assertEquals(2, server().trends.get(Integer.parseInt(id)).comments.size());
		}
	}

	/** Emoji tags of FaceData become image spans; other bracketed text stays plain. */
	@Test
	public void emojiTagsBecomeImages() {
		Context c = ApplicationVar.getApplication();
		// Only [微笑] is expected to be a known tag; [没有] stays as text.
		SpannableString s = FaceConversionUtil.getInstace(c).getExpressionString(c, "早[微笑]好[没有]");
		assertEquals("早[微笑]好[没有]", s.toString());
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		// The span covers "[微笑]" in full: index 1 is the opening bracket and index 4 the closing
		// one, and the end is exclusive, hence 5.
		assertEquals(1, s.getSpanStart(spans[0]));
		assertEquals(5, s.getSpanEnd(spans[0]));
	}
}
