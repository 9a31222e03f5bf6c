/*
 * Lets the user write a post with text, a private toggle and up to nine pictures, then publishes
 * it. Chosen pictures live in the static list PublicWay.tempSelectBitmap, which the grid adapter
 * shows. The camera result adds to that list and sends UPDATE_TRENDS_PHOTO_VIEW, and PhotoReceiver
 * answers the broadcast by redrawing the grid. On send, a text-only post goes straight to
 * submitEditContent; otherwise each picture is uploaded to UpYun by its own UploadTask, and the
 * results are joined into a bracketed list in resultSb. That list is submitted when the task for
 * the last picture finishes, and a successful post clears the shared list and broadcasts
 * UPDATE_TRENDS_VIEW.
 */
package com.talmeren.wph.ui.find.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.dialogs.ListDialogBase;
import com.talmeren.wph.common.http.AsyncHttpClient;
import com.talmeren.wph.common.http.AsyncHttpResponseHandler;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.network.NetWorkUtil;
import com.talmeren.wph.ui.find.picture.AlbumAct;
import com.talmeren.wph.ui.find.picture.GalleryAct;
import com.talmeren.wph.utils.UniqueUtils;
import com.talmeren.wph.utils.picture.ImageItem;
import com.talmeren.wph.utils.picture.PublicWay;
import com.talmeren.wph.utils.upYun.UpYunException;
import com.talmeren.wph.utils.upYun.UpYunUtils;
import com.talmeren.wph.utils.upYun.Uploader;
import com.talmeren.wph.view.MyGridView;
import com.talmeren.wph.view.toggleBtn.ToggleButton;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description： 发布帖子
 */
public class SendNoteFragment extends BaseNoteFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Single instance reused by every getInstance call.
	 */
	private static SendNoteFragment mSendNoteFragment = null;
	private GridAdapter adapter = null;
	private EditText et_content;
	/**
	 * Labels for the picture-source dialog; index 0 is the camera and index 1 the album, matching
	 * the which values checked in onItemClick.
	 */
	private ArrayList<String> typeList;
	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 10;
	/**
	 * File the camera was told to write to; onActivityResult reads it back.
	 */
	private File photoFile;
	private File rootFile;
	private PhotoReceiver mPhotoReceiver = null;
	/**
	 * 50000 seconds, about 13.9 hours. Each upload policy expires this long after the moment it is
	 * made.
	 */
	private long EXPIRATION = 50000;
	private String content;
	/**
	 * Sent as is_private: "1" when the toggle is on and "0" otherwise. It starts at "0" with the
	 * toggle set off.
	 */
	private String privateFlag = "0";
	/**
	 * Collects the uploaded picture results into the imgs value and is rebuilt on each send.
	 */
	private StringBuilder resultSb;

	public static final SendNoteFragment getInstance() {
		if (mSendNoteFragment == null) {
			mSendNoteFragment = new SendNoteFragment();
		}
		return mSendNoteFragment;
	}

	@Override
	protected void baseOnCreateView(LinearLayout mView) {
		setContentLayout(R.layout.send_note_tab_act);
		hideTitleView();
		visibleContentView();
		setMainBackground(R.color.light_gray_bg);
		iniWidget(mView);

		mPhotoReceiver = new PhotoReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.UPDATE_TRENDS_PHOTO_VIEW);
		mActivity.registerReceiver(mPhotoReceiver, filter);
	}

	private void iniWidget(LinearLayout mView) {
		// Sets the picture limit to nine on the shared PublicWay; onActivityResult checks this
		// limit and the grid adapter receives it.
		PublicWay.num = 9;
		TextView tv_limit = (TextView) mView
				.findViewById(R.id.send_note_tab_act_tv_limit);
		et_content = (EditText) mView
				.findViewById(R.id.send_note_tab_act_et_content);
		ToggleButton mToggleButton = (ToggleButton) mView
				.findViewById(R.id.send_note_tab_act_et_ToggleButton);
		MyGridView mMyGridView = (MyGridView) mView
				.findViewById(R.id.send_note_tab_act_MyGridView);
		Button brn_send = (Button) mView
				.findViewById(R.id.send_note_tab_act_btn_send);
		brn_send.setOnClickListener(this);
		tv_limit.setText(Html.fromHtml("还能输入<font size='3' color =#ff0000>"
				+ WZ_LIMIT + "</font>个字符"));
		et_content.addTextChangedListener(getEditTextWatcher(tv_limit));
		mMyGridView.setOnItemClickListener(this);

		adapter = new GridAdapter(mActivity, PublicWay.tempSelectBitmap,
				PublicWay.num);
		mMyGridView.setAdapter(adapter);

		mMyGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press on any picture cell switches the adapter into delete state, and the
				// cell at the image count is ignored. Returning true in both cases consumes the
				// press, so no click follows it.
				if (position != PublicWay.tempSelectBitmap.size()) {
					adapter.setDeleteState();
					return true;
				}
				return true;
			}
		});

		mToggleButton.setToggleOff();
		mToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					privateFlag = "1";
				} else {
					privateFlag = "0";
				}
			}
		});

		// 选择拍照和相册的对话框
		typeList = new ArrayList<String>();
		typeList.add("拍\t照");
		typeList.add("相\t册");
		// Camera photos are written under Constants.photoPath, and the folder is created here when
		// it is missing.
		rootFile = new File(Constants.photoPath);
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cell right after the last picture, at an index equal to the image count, opens the
		// camera or album choice. Any other cell opens GalleryAct at that picture's position.
		if (position == PublicWay.tempSelectBitmap.size()) {
			ListDialogBase mListDialog = new ListDialogBase(mActivity, typeList);
			mListDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						String fileName = UniqueUtils.getImageViewUnique();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera app writes the picture to this file through EXTRA_OUTPUT, so
						// onActivityResult takes the path from photoFile rather than from the
						// returned intent.
						photoFile = new File(rootFile, fileName + ".jpg");
						Uri uri = Uri.fromFile(photoFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, TAKE_PICTURE);
					} else if (1 == which) {
						setIntentClass(AlbumAct.class, Constants.ALBUM_TYPE[0]);
					}
					dialog.dismiss();
				}
			});
			mListDialog.show();
		} else {
			Intent intent = new Intent(mActivity, GalleryAct.class);
			intent.putExtra("intentTag", (Serializable) Constants.ALBUM_TYPE[0]);
			intent.putExtra("position", position);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			// A photo is added only when the list is under the limit, the camera reported success
			// and a target file exists; with nine pictures already chosen, a new photo is dropped.
			if (PublicWay.tempSelectBitmap.size() < PublicWay.num
					&& resultCode == Activity.RESULT_OK && photoFile != null) {
				String pictrue = photoFile.getPath();
				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(pictrue);
				takePhoto.setImageId(UniqueUtils.getImageViewUnique());
				PublicWay.tempSelectBitmap.add(takePhoto);
				// Broadcasts rather than redrawing directly; PhotoReceiver redraws the grid.
				mActivity.sendBroadcast(new Intent(Constants.UPDATE_TRENDS_PHOTO_VIEW));
			}
			break;
		}
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.send_note_tab_act_btn_send:
			content = et_content.getText().toString();
			// Checks the network before showing the dialog or starting any upload.
			if (!NetWorkUtil.isNetworkAvailable(mActivity)) {
				ToastShortMessage(getResources().getString(
						R.string.dialog_network_error));
				return;
			}
			// Rejects the post only when the text is empty and no picture is chosen; a
			// picture-only or text-only post goes on.
			if ("".equals(content) & PublicWay.tempSelectBitmap.isEmpty()) {
				ToastShortMessage("帖子内容不能为空！");
				return;
			}
			// The loading dialog stays up until one of submitEditContent's response handlers
			// dismisses it.
			loadDialog = showLoadingDialog(getString(R.string.text_submit_msg));
			if (PublicWay.tempSelectBitmap.isEmpty()) {
				submitEditContent(null);
			} else {
				// resultSb starts with '[', and each finished upload adds its result followed by
				// ',' or, for the last picture, by ']'.
				resultSb = new StringBuilder();
				resultSb.append('[');
				for (int i = 0; i < PublicWay.tempSelectBitmap.size(); i++) {
					ImageItem item = PublicWay.tempSelectBitmap.get(i);
					// Positions are 1-based, so the last picture's pos equals the list size, which
					// is how onPostExecute recognises it; with three pictures, pos runs 1, 2, 3.
					item.setPos(i + 1);
					UploadTask mUploadTask = new UploadTask();
					mUploadTask.execute(item);
					try {
						// Waits 500 ms on the calling thread between upload starts, so three
						// pictures hold the click handler for about 1.5 seconds.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
		super.btnOnClick(v, leftBtn);
	}

	private void submitEditContent(String imags) {
		RequestParams params = new RequestParams();// 存放post参数
		params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
		params.put("content", content);
		params.put("is_private", privateFlag);
		// imgs is sent only when pictures were uploaded.
		if (imags != null) {
			params.put("imgs", imags);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(UriConfig.sendTrendsUri, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						// The dialog is dismissed first, so it closes whatever the response holds.
						if (loadDialog != null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
						if (content != null) {
							try {
								JSONObject result = new JSONObject(content);
								String responseCode = result
										.getString("responseCode");
								// Code "1" clears the shared picture list and the text, and tells
								// listeners such as MyTrendsFragment to reload. Code "0" calls
								// quitProgram, and any other code or unparsable JSON shows a
								// failure toast.
								if ("1".equals(responseCode)) {
									PublicWay.tempSelectBitmap.clear();
									adapter.notifyDataSetChangedData(PublicWay.tempSelectBitmap);
									et_content.setText("");
									ToastShortMessage("发表成功");
									mActivity.sendBroadcast(new Intent(Constants.UPDATE_TRENDS_VIEW));
								} else if("0".equals(responseCode)){
									quitProgram();
								}else{
									ToastShortMessage("发表失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastShortMessage("发表失败");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if (loadDialog != null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
						if (content == null) {// 连接超时
							showMessageDialog(getString(R.string.dialog_network_timeOut));
						} else {
							ToastShortMessage(R.string.dialog_network_message);
						}
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in baseOnCreateView.
		if (mPhotoReceiver != null) {
			mActivity.unregisterReceiver(mPhotoReceiver);
		}
	}

	/**
	 * @Description： 监听照片的变化
	 */
	private class PhotoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.UPDATE_TRENDS_PHOTO_VIEW.equalsIgnoreCase(intent
					.getAction())) {
				if (adapter != null) {
					adapter.notifyDataSetChangedData(PublicWay.tempSelectBitmap);
				}
			}
		}
	}

	public class UploadTask extends AsyncTask<ImageItem, Integer, String> {

		private ImageItem item;

		@Override
		protected String doInBackground(ImageItem... mImageItem) {
			String result = null;
			try {
				// Each task uploads exactly one item, its first argument.
				item = mImageItem[0];
				String path = item.getImagePath();
				// The extension is taken from the last dot in the path, such as ".jpg" for a
				// camera photo, and kept on the new unique name.
				String houZui = path.substring(path.lastIndexOf("."));
				String fileName = UniqueUtils.getImageViewUnique() + houZui;
				// The save key has the form /bucket/trends/<unique name><extension>, built with
				// File.separator.
				String SAVE_KEY = File.separator + Constants.UPYUN_BUCKET
						+ File.separator + "trends" + File.separator + fileName;
				// The policy expiry is the current Unix time in seconds plus EXPIRATION.
				String policy = UpYunUtils.makePolicy(SAVE_KEY, System.currentTimeMillis() / 1000 + EXPIRATION,
						Constants.UPYUN_BUCKET);
				// The signature covers the policy joined to the bucket token with "&".
				String signature = UpYunUtils.signature(policy + "&"
						+ Constants.UPYUN_TOKEN);
				// An UpYunException leaves result null, which onPostExecute reports as a failed
				// upload.
				result = Uploader.upload(policy, signature,
						Constants.UPYUN_BUCKET, path);
			} catch (UpYunException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Stores the progress percent on the item and redraws the grid so that the grid
			// reflects it.
			item.setPercent(values[0]);
			adapter.notifyDataSetChangedData(PublicWay.tempSelectBitmap);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// Results are appended in the order the tasks finish. The task whose item has the
				// last pos closes the array and submits it; for three pictures with results a and
				// b already in, the third task's result c gives "[a,b,c]".
				if (item.getPos() == PublicWay.tempSelectBitmap.size()) {
					resultSb.append(result + "]");
					submitEditContent(resultSb.toString());
				} else {
					resultSb.append(result + ",");
				}
			} else {
				// A failed upload adds nothing to resultSb and only shows a toast.
				ToastShortMessage("图片上传失败");
			}
		}

	}
}
