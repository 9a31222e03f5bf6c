/*
 * Shows and edits the signed-in user's profile as a four-row list built from saved login values.
 * Tapping the head row offers camera or gallery, the nickname row opens ModifyNcAct, and the sex
 * row offers choices. A picked or captured image goes through the system crop screen and is
 * written as a JPEG into photoFile. UploadTask then uploads it to UpYun, and the returned value is
 * posted to the server, whose reply updates the saved head value and the list. The shared field
 * typeStr tells the single action-sheet callback which sheet is open, and photoFile carries the
 * image across the camera, crop and upload steps.
 */
package com.talmeren.wph.ui.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.adapter.CommonAdapter;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.common.json.CommonJson;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.entitys.my.DatumParams;
import com.talmeren.wph.network.NetWorkUtil;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.utils.AsynImageLoaderUtils;
import com.talmeren.wph.utils.UniqueUtils;
import com.talmeren.wph.utils.ViewHolder;
import com.talmeren.wph.utils.upYun.UpYunException;
import com.talmeren.wph.utils.upYun.UpYunUtils;
import com.talmeren.wph.utils.upYun.Uploader;
import com.talmeren.wph.view.ActionSheet;
import com.talmeren.wph.view.CustomListView;
import com.talmeren.wph.view.round.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @ClassName: MyInfoAct
 * @Description: 我的信息界面
 */
public class MyInfoAct extends BaseActivity implements AdapterView.OnItemClickListener ,ActionSheet.ActionSheetListener{
	
	private DatumAdapter mMyAdapter;
	
	/**
	 * Rows in display order are head, nickname, sex and birth date; onItemClick maps clicks by
	 * this order, and the result callbacks change entries in place before notifying the adapter.
	 */
	private ArrayList<DatumParams> listData;
	
	/**
	 * onActivityResult tells the camera, crop and gallery results apart only by these request
	 * codes, so they must stay distinct from each other and from MODIFY_NC_CODE.
	 */
	private final int PHOTO_CODE = 100;//相机
	
	private final int CUT_PHOTO_CODE = 101;//相机剪切
	
	private final int PICTRUE_CODE = 99;//图库
	
	/**
	 * Set to imageName under photoRoot each time the head sheet is answered; the camera writes
	 * into it, the crop result overwrites it, and its path is handed to UploadTask.
	 */
	private File photoFile;
	
	private File photoRoot;
	
	/**
	 * Made once in initWidget, so every head change on one opening of this screen reuses the same
	 * file name.
	 */
	private String imageName;
	
	private int MODIFY_NC_CODE = 11;//昵称
	
	/**
	 * Sheet titles; typeStr takes one of these when a sheet opens, and onOtherButtonClick compares
	 * against them to choose head or sex handling.
	 */
	private String[] typeArr = {"头像","性别"};
	
	private String typeStr = "";
	
	/**
	 * 50000 seconds, about 13.9 hours. Each upload policy expires this long after the moment it is
	 * made.
	 */
	private long EXPIRATION  = 50000 ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before the content layout is set, so views inflated afterwards use this theme.
		setTheme(R.style.ActionSheetStyleIOS7);
		setContentLayout(R.layout.public_custom_listview);
		setBaseTitle("我的信息");
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		visibleContentView();
		initWidget();
		
	}

	/**
	 *<p>Title: initWidget</p>
	 *@Description: 初始化控件
	 */
	private void initWidget() {
		CustomListView mCustomListView = (CustomListView)findViewById(R.id.public_custom_listView);
		mCustomListView.setOnItemClickListener(this);
		//初始化数据
		String sexFlag = appvar.GetValue(Constants.LOGIN_SEX, "");
		// A saved flag of "0" shows as female, any other non-empty flag as male, and an empty flag
		// leaves the value blank; the sex callback repeats this mapping.
		String sex = "";
		if(!"".equals(sexFlag)){
			if("0".equals(sexFlag)){
				sex = "女";
			}else{
				sex = "男";
			}
		}
		listData = new ArrayList<DatumParams>();
		// The head row has an empty value because convert shows the saved head image for row 0
		// instead.
		listData.add(new DatumParams(Constants.DATUM_CN_HEAD, "", View.VISIBLE));
		listData.add(new DatumParams(Constants.DATUM_CN_NC, appvar.GetValue(Constants.LOGIN_NC, ""), View.VISIBLE));
		listData.add(new DatumParams(Constants.DATUM_CN_SEX, sex, View.VISIBLE));
		listData.add(new DatumParams("出生日期", appvar.GetValue(Constants.LOGIN_BIRTHDAY, ""), View.VISIBLE));
		mMyAdapter = new DatumAdapter(this,listData,R.layout.my_list_item);
		mCustomListView.setAdapter(mMyAdapter);
		//初始化相机
		imageName = UniqueUtils.getImageViewUnique()+".jpg";
		photoRoot = new File(Constants.photoPath);
		if(!photoRoot.exists()) {
			photoRoot.mkdirs(); 
		}
	}

	/**
	 * 适配器
	 */
	private class DatumAdapter extends CommonAdapter<DatumParams>{
		
		/**
		 * Loads head images with personal_head_img as the placeholder.
		 */
		private AsynImageLoaderUtils mAsynImageLoaderUtils;
		public DatumAdapter(Context context, List<DatumParams> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
			mAsynImageLoaderUtils = new AsynImageLoaderUtils(context,R.drawable.personal_head_img);
		}

		@Override
		public void convert(ViewHolder helper, DatumParams item, int position,ViewGroup parent) {
			LinearLayout linear = helper.getView(R.id.my_list_item_linear);
			TextView tv_name = helper.getView(R.id.my_list_item_tv_name);
			TextView tv_value = helper.getView(R.id.my_list_item_tv_value);
			RoundedImageView iv_round = helper.getView(R.id.my_list_item_iv_round);
			ImageView iv_arrow = helper.getView(R.id.my_list_item_iv_arrow);
		
			iv_arrow.setVisibility(item.getVisible());
			
			tv_name.setText(item.getName());
			tv_value.setText(item.getValue());
			tv_value.setVisibility(View.VISIBLE);
			// Only row 0 shows the round image, read from the saved LOGIN_HEAD value on every
			// bind, so notifyDataSetChanged after a head change reloads it.
			if(position == 0){
				iv_round.setVisibility(View.VISIBLE);
				String headUri = appvar.GetValue(Constants.LOGIN_HEAD, "");
				mAsynImageLoaderUtils.showLoadImage(headUri, iv_round, R.drawable.personal_head_img);
			}else{
				iv_round.setVisibility(View.GONE);
			}
			// Even rows get a white background and odd rows light gray, e.g. head and sex white,
			// nickname and birth date gray.
			if(position%2 == 0){
				linear.setBackgroundResource(R.drawable.list_item_white_bg);
			}else{
				linear.setBackgroundResource(R.drawable.list_item_light_gray_bg);
			}
		}
		
	}

	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// Click positions run one ahead of listData indexes, so position 1 reaches case 0, the
		// head row.
		int listPos = position-1;
		switch (listPos) {
		case 0:
			typeStr = typeArr[0];
			ActionSheet.createBuilder(this, getFragmentManager())
			.setTitleText(typeStr)
			.setCancelButtonTitle(Constants.CANCLE_BTN)
			.setOtherButtonTitles(Constants.PHOTO_ARR)
			.setCancelableOnTouchOutside(true)
			.setListener(this).show();
			break;
		case 1:
			startActivityForResult(ModifyNcAct.class, MODIFY_NC_CODE);
			break;
		case 2:
			typeStr = typeArr[1];
			ActionSheet.createBuilder(this, getFragmentManager())
			.setTitleText(typeStr)
			.setCancelButtonTitle(Constants.CANCLE_BTN)
			.setOtherButtonTitles(Constants.XB_ARR)
			.setCancelableOnTouchOutside(true)
			.setListener(this).show();
			break;
		// The birth date row and any other position only show a short toast.
		default:
			ToastShortMessage("开发中");
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned nc extra is compared with row names, and the matching row takes the
		// nickname freshly read from storage; the return keeps this result out of the image
		// branches below.
		if(MODIFY_NC_CODE == requestCode && RESULT_OK == resultCode ){
			String nc = data.getStringExtra("nc");
			for (int i = 0; i < listData.size(); i++) {
				String name = listData.get(i).getName();
				if(nc.equals(name)){
					listData.get(i).setValue(appvar.GetValue(Constants.LOGIN_NC, ""));
					break;
				}
			}
			mMyAdapter.notifyDataSetChanged();
			return;
		}
		if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) { // 如果是直接从相机获取
			// The camera was told to write into photoFile through EXTRA_OUTPUT, so that file's
			// URI, not the intent data, goes to the crop step.
			Uri uri = Uri.fromFile(photoFile);
			setPhotoZoom(uri);
		} else if (requestCode == PICTRUE_CODE  && resultCode == RESULT_OK && data != null) { // 如果是从图库获取
			Uri uri = data.getData();
			if(uri != null) {
				setPhotoZoom(uri);
			}
		} else if (requestCode == CUT_PHOTO_CODE && resultCode == RESULT_OK && data != null) { // 从剪切图片返回的数据
			try {
				// Because setPhotoZoom sets return-data, the cropped 100 by 100 bitmap arrives in
				// the data extra; it replaces any earlier content of photoFile as a full-quality
				// JPEG before upload.
				Bitmap bt = data.getParcelableExtra("data");
				if (photoFile.exists()) {
					photoFile.delete();
					photoFile.createNewFile();
				}
				FileOutputStream outputStream = new FileOutputStream(photoFile);
				bt.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				outputStream.flush();
				outputStream.close();
				//提交图片
				if(!NetWorkUtil.isNetworkAvailable(this)){
					ToastShortMessage(getResources().getString(R.string.dialog_network_error));
				}else{
					UploadTask mUploadTask = new UploadTask();
					mUploadTask.execute(photoFile.getPath());
				}
			} catch (IOException e) {
				e.printStackTrace();
				ToastLongMessage("头像保存失败");
			}
		}
	}
	
	/**
	 *<p>Title: setPhotoZoom</p>
	 *@Description: 调用系统剪切界面
	 *@param uri
	 */
	private void setPhotoZoom(Uri uri) {
		// Asks the crop activity for a square 1:1 cut scaled to 100 by 100 pixels and returned
		// inline as a bitmap, with the result coming back under CUT_PHOTO_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CUT_PHOTO_CODE);
	}
	
	/**
	 *<p>Title: getHeadOnLoadingDataSuccess</p>
	 *@Description: 获取提交头像数据后的回调
	 *@return
	 */
	private OnLoadingDataSuccess getHeadOnLoadingDataSuccess() {
		// Response code "1" stores the new head URL, broadcasts UPDATE_HEAD_VIEW for other screens
		// and rebinds the list so row 0 reloads it; "0" calls quitProgram, and any other code
		// reports failure.
		return new OnLoadingDataSuccess() {
			
			@Override
			public void onSuccess(String content) {
				CommonJson<?> re = CommonJson.fromJson(content, DatumParams.SubHead.class);
				String responseCode = re.getResponseCode();
				if("1".equals(responseCode)) {
					DatumParams.SubHead msubHead =  (DatumParams.SubHead)re.getResponseData();
					appvar.saveValue(Constants.LOGIN_HEAD, msubHead.getHeadimg());
					sendBroadcast(new Intent(Constants.UPDATE_HEAD_VIEW));
					if(mMyAdapter != null) mMyAdapter.notifyDataSetChanged();
					ToastShortMessage("修改成功");
					refreshUserInfo();
				}else if("0".equals(responseCode)){
					quitProgram();
				}else{
					ToastShortMessage("修改失败");
				}
				
			}

		};
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		
		// For the head sheet, index 0 means camera and 1 means gallery; for the sex sheet, the
		// index itself is sent as the sex value.
		if(typeStr.equals(typeArr[0])){
			photoFile = new File(photoRoot, imageName);
			switch (index) {
			case 0: //拍照
				Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(cameraintent, PHOTO_CODE);
				break;
			case 1:  //图库
				Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
			    i.setType("image/*");  
			    startActivityForResult(i,PICTRUE_CODE);
				break;
			default:
				break;
			}
		}else if(typeStr.equals(typeArr[1])){
			// Index 0 is sent as "0", which initWidget and the callback display as female; the
			// same string is saved on success.
			RequestParams params = new RequestParams();
			params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
			params.put("sex", index+"");
			submitData(UriConfig.modifySexUri, "", true, params, getSexOnLoadingDataSuccess(index+""));
		}
	}

	/**
	 *<p>Title: getSexOnLoadingDataSuccess</p>
	 *@Description: 获取提交性别数据后的回调
	 *@return
	 */
	private OnLoadingDataSuccess getSexOnLoadingDataSuccess(final String sexFlag) {
		return new OnLoadingDataSuccess() {
			
			@Override
			public void onSuccess(String content) {
				// If parsing throws, responseCode stays empty and the reply falls through to the
				// failure toast.
				String responseCode = "";
				try {
					responseCode = resolveSubmitData(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if("1".equals(responseCode)) {
					appvar.saveValue(Constants.LOGIN_SEX, ""+sexFlag);
					for (int i = 0; i < listData.size(); i++) {
						String name = listData.get(i).getName();
						if(Constants.DATUM_CN_SEX.equals(name)){
							String sex = "";
							if(!"".equals(sexFlag)){
								if("0".equals(sexFlag)){
									sex = "女";
								}else{
									sex = "男";
								}
							}
							listData.get(i).setValue(sex);
							break;
						}
					}
					mMyAdapter.notifyDataSetChanged();
				}else if("0".equals(responseCode)){
					quitProgram();
				}else{
					ToastShortMessage("修改失败");
				}
			}

		};
	}
	
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		// Passes true as leftBtn to the base handler whatever button was clicked.
		super.btnOnClick(v, true);
	}
	
	/**
	 * 上传图片
	 * @ClassName: UploadTask
	 */
	public class UploadTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog opened here is dismissed in onPostExecute only when the upload
			// fails.
			loadDialog = showLoadingDialog(getString(R.string.text_submit_msg));
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				//获取图片后缀
				String path = params[0];
				// photoFile's name is imageName, which ends in .jpg, so this yields ".jpg".
				String houZui = path.substring(path.lastIndexOf("."));
				//生成图片名称
				String fileName = UniqueUtils.getImageViewUnique() + houZui;
				//生成保存路径 
				String SAVE_KEY = File.separator + Constants.UPYUN_BUCKET + File.separator +"headimg" + File.separator + fileName;
				//生成Policy
				String policy = UpYunUtils.makePolicy(SAVE_KEY, System.currentTimeMillis() / 1000 + EXPIRATION, Constants.UPYUN_BUCKET);
				//生成签名
				String signature = UpYunUtils.signature(policy + "&" + Constants.UPYUN_TOKEN);
				//上传
				result = Uploader.upload(policy , signature , Constants.UPYUN_BUCKET, path);
			} catch (UpYunException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null result is sent as headimg to modifyHeadUri, and
			// getHeadOnLoadingDataSuccess handles the server reply.
			if(result != null){
				RequestParams params = new RequestParams();
				params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
				params.put("headimg", result);
				submitData(UriConfig.modifyHeadUri, "", false, params, getHeadOnLoadingDataSuccess());
			}else{
				ToastShortMessage("修改失败");
				if(loadDialog != null && loadDialog.isShowing()){
					loadDialog.dismiss();
				}
			}
		}
	}
	
}
