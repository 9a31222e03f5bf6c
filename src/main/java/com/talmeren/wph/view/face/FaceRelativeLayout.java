/*
 * A comment bar that inflates its own children when its XML inflation finishes. The face button
 * switches between the face grid and the soft keyboard, and touching the text box hides the grid.
 * The grid is fed by the tag list from FaceConversionUtil. Picking a face inserts that tag,
 * already rendered as an image span, at the cursor. hideFaceView lets the host close an open grid,
 * for example on Back.
 */
package com.talmeren.wph.view.face;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmeren.wph.R;

/**
 * 带表情面板的评论栏。自己加载子控件（R.layout.face_relative_layout）：
 * 表情按钮、评论框 chat_faceLook_et_sendmessage、发送按钮 chat_faceLook_btn_send、表情面板。
 * 点表情把表情标签插入评论框。
 */
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set in onFinishInflate, so the other methods may only be used after inflation.
	 */
	private EditText et_sendmessage;
	private GridView gv_face;
	private List<String> faceTags;

	public FaceRelativeLayout(Context context) {
		super(context);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are inflated into this layout itself, after any children declared in XML.
		LayoutInflater.from(getContext()).inflate(R.layout.face_relative_layout, this);
		faceTags = FaceConversionUtil.getInstace(getContext()).getFaceTags();
		ImageButton btn_face = (ImageButton) findViewById(R.id.chat_faceLook_btn_face);
		// The first face's image becomes the button icon, so the tag list must not be empty.
		btn_face.setImageResource(FaceConversionUtil.getInstace(getContext()).getFaceResId(getContext(), faceTags.get(0)));
		btn_face.setOnClickListener(this);
		et_sendmessage = (EditText) findViewById(R.id.chat_faceLook_et_sendmessage);
		// 点评论框时收起表情面板
		et_sendmessage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					gv_face.setVisibility(View.GONE);
				}
				return false;
			}
		});
		gv_face = (GridView) findViewById(R.id.chat_faceLook_gridView);
		gv_face.setAdapter(new FaceAdapter());
		gv_face.setOnItemClickListener(this);
	}

	/** 表情按钮：表情面板与软键盘切换 */
	@Override
	public void onClick(View v) {
		// Shows the keyboard and focuses the text box when the grid was open. Otherwise it hides
		// the keyboard and opens the grid.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (gv_face.getVisibility() == View.VISIBLE) {
			gv_face.setVisibility(View.GONE);
			et_sendmessage.requestFocus();
			imm.showSoftInput(et_sendmessage, 0);
		} else {
			imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
			gv_face.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position indexes the tag list directly, matching FaceAdapter.
		String tag = faceTags.get(position);
		// getSelectionStart is -1 when there is no cursor, so the face then goes at the start.
		int start = Math.max(et_sendmessage.getSelectionStart(), 0);
		// Inserting the spannable shows the image right away while the text keeps the tag
		// characters.
		et_sendmessage.getText().insert(start, FaceConversionUtil.getInstace(getContext()).getExpressionString(getContext(), tag));
	}

	/**
	 * 收起表情面板
	 * @return 表情面板原来是打开的返回true，否则false
	 */
	public boolean hideFaceView() {
		if (gv_face.getVisibility() == View.VISIBLE) {
			gv_face.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	private class FaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return faceTags.size();
		}

		@Override
		public Object getItem(int position) {
			return faceTags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled ImageView when one is given and sets only its image. Each cell
			// is 36dp tall.
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = new ImageView(getContext());
				iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						(int) (36 * getResources().getDisplayMetrics().density)));
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			iv.setImageResource(FaceConversionUtil.getInstace(getContext()).getFaceResId(getContext(), faceTags.get(position)));
			return iv;
		}
	}
}
