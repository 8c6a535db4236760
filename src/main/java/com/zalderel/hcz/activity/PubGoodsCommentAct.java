/*
 * Lets a user rate and review an ordered item, with up to five optional photos, and sends the
 * review to the server. Photos come from the camera or the gallery and pass through the system
 * crop activity. Each one is shown as a thumbnail in a row, and its path is collected in picPaths.
 * On submit, a review without photos goes through UserCommentApi and is confirmed in response(). A
 * review with photos is posted as a multipart request to the upload servlet and confirmed by
 * uploadListener. Both paths close the screen on success, and picCount and picPaths carry the
 * photo state from the image callbacks to the submit step.
 */
package com.zalderel.hcz.activity;

import app.api.UserCommentApi;

import app.common.AppConstants;
import app.common.AppUtils;
import app.common.FileUtil;
import app.common.ImageFiles;
import app.common.LogUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.MyApplication;
import com.zalderel.hcz.base.ResponseMessage;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

/**
 * 发表商品评论
 * 
 */
public class PubGoodsCommentAct extends BaseAct implements View.OnClickListener, RatingBar.OnRatingBarChangeListener,
		CropHandler {
	private static final int REQUEST_CODE_CAMERA = 1; // 相机拍摄请求码
	private static final int REQUEST_CODE_ALBUM = 2; // 图片相册请求码
	private static final int REQUEST_CODE_CROP = 3; // 图片剪切请求码
	/**
	 * Only reviews that carry photos are posted here; plain reviews go through
	 * UserCommentApi.saveComment instead.
	 */
	private static final String UPLOAD_URL = AppConstants.SERVER_URL + "servlet/UploadCommentImageServlet"; // 上传图片Url
	public static final String EXTRA_ORDER_ID = "order_id";// 订单单号Key
	public static final String EXTRA_PRODUCT_ID = "product_id";// 主图商品id
	public static final String EXTRA_GOODS_ID = "goods_id";// 子分类商品id
	public static final int UPLOAD_REQUEST_CODE = 10086; // 上传图片请求码
	/**
	 * Static, so it keeps its value across instances. onCreate resets it, each added photo
	 * increments it, and reaching 5 hides the add button.
	 */
	public static int picCount = 0; // 选择的图片数量

	private RatingBar ratingBar; // 评分条
	private String commentContent; // 评论内容
	private String orderId;// 订单单号
	private String productId;// 主图商品id
	private String goodsId;// 子分类商品id
	private String rating;// 评分
	private EditText contentEdit; // 评论编辑
	private Button commentButton; // 评论按钮
	private ImageButton backButton, addPicsButton; // 返回和添加图片按钮
	private int picSize; // 动态添加图片的宽高
	private LinearLayout.LayoutParams picLayoutParams;
	private LinearLayout picsLayout; // 装载图片容器
	private View pickDialogView; // 拍照或从相册获取弹出对话框的视图
	private Button takePicButton, fromAlbumButton, cancelPickButton;
	private View exitDialogView; // 退出弹框视图
	private Button exitCancelButton, exitButton; // 退出弹框取消、确定按钮
	private InputMethodManager inputMethodManager;
	/**
	 * Where the cropped image is written. After each photo is added its Uri is reset to the same
	 * folder, and onDestroy clears the cached file it points at.
	 */
	CropParams cropParams = new CropParams(AppConstants.CROP_PICS_PATH); // 图片裁剪参数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_goods_criticism_act);
		// Reset here because the static count would otherwise carry over from an earlier screen.
		picCount = 0;

		ratingBar = (RatingBar) findViewById(R.id.rb);
		ratingBar.setOnRatingBarChangeListener(this);

		contentEdit = (EditText) findViewById(R.id.et_content);
		commentButton = (Button) findViewById(R.id.bt_do_comment);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		addPicsButton = (ImageButton) findViewById(R.id.ib_add_pics);
		picsLayout = (LinearLayout) findViewById(R.id.ll_pics);

		// Fits five squares across the screen after a 64dp margin, e.g. a 1080px screen where 64dp
		// is 192px gives (1080 - 192) / 5 = 177px.
		picSize = (int) ((AppUtils.getScreenWidth(this) - AppUtils.dpToPx(this, 64.0F)) / 5.0);
		picLayoutParams = new LinearLayout.LayoutParams(picSize, picSize);

		// The add button gets the same square size so it lines up with the thumbnails added beside
		// it.
		addPicsButton.setLayoutParams(picLayoutParams);
		commentButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		addPicsButton.setOnClickListener(this);

		Intent intent = getIntent();
		orderId = intent.getStringExtra(EXTRA_ORDER_ID);
		productId = intent.getStringExtra(EXTRA_PRODUCT_ID);
		goodsId = intent.getStringExtra(EXTRA_GOODS_ID);

		setupActivity(true);

		// 拍照和从相册获取对话框
		pickDialogView = LayoutInflater.from(this).inflate(R.layout.take_photo_or_from_album_view, null);
		// showDialogView looks dialogs up by this id, which is why the click handlers pass
		// pickDialogView.getId().
		pickDialogView.setId(10085);
		takePicButton = (Button) pickDialogView.findViewById(R.id.bt_take_pic);
		fromAlbumButton = (Button) pickDialogView.findViewById(R.id.bt_from_album);
		cancelPickButton = (Button) pickDialogView.findViewById(R.id.bt_cancle);
		takePicButton.setOnClickListener(this);
		fromAlbumButton.setOnClickListener(this);
		cancelPickButton.setOnClickListener(this);
		addDialogView(pickDialogView);

		// 退出确定与取消对话框
		exitDialogView = LayoutInflater.from(this).inflate(R.layout.confirm_or_cancle_view, null);
		exitDialogView.setId(10086);
		exitCancelButton = (Button) exitDialogView.findViewById(R.id.bt_exit_cancle);
		exitButton = (Button) exitDialogView.findViewById(R.id.bt_exit);
		exitCancelButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		addDialogView(exitDialogView);

		MyApplication.createStorageDirs();
		inputMethodManager = (InputMethodManager) getContext().getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void response(ResponseMessage message) {
		dismissLoading();
		// Only the "pub_goods_comment" action with code "1" counts as success; any other response
		// just hides the loading indicator and leaves the screen open.
		if ("pub_goods_comment".equals(message.action) && "1".equals(message.code)) {
			Toast.makeText(this, "发表口碑成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.bt_exit_cancle:
			dismissDialogView();
			break;
		case R.id.bt_exit:
			finish();
			break;
		case R.id.ib_back:
			// The soft keyboard is hidden before the exit confirmation is shown.
			inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
			showDialogView(exitDialogView.getId());
			break;
		case R.id.ib_add_pics:
			inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
			showDialogView(pickDialogView.getId());
			break;
		case R.id.bt_do_comment:
			// Trimmed first, so whitespace-only text counts as empty. "a" is rejected as too
			// short, while "ok" passes.
			commentContent = contentEdit.getText().toString().trim();
			// The float rating becomes text, e.g. four stars gives "4.0".
			rating = ratingBar.getRating() + ""; // 评分
			if (TextUtils.isEmpty(commentContent)) {
				Toast.makeText(this, "请填写商品评价", Toast.LENGTH_SHORT).show();
			} else if (commentContent.length() < 2) {
				Toast.makeText(this, "商品评价不能少于2个字", Toast.LENGTH_SHORT).show();
			} else {
				// Any collected photo path sends the review through the multipart upload;
				// otherwise the plain API call is used.
				if (picPaths.size() > 0) {
					hasPics = true;
				} else {
					hasPics = false;
				}
				if (hasPics) {
					submitCommentWithPics();
				} else {
					submitComment();
				}
			}
			break;
		case R.id.bt_take_pic:
			dismissDialogView();
			takePhoto();
			break;
		case R.id.bt_from_album:
			dismissDialogView();
			// Uses the same storage check as takePhoto, since the cropped result is later saved
			// under that image file's name.
			if (ImageFiles.getImageFile() == null) {
				Toast.makeText(this, "请检查是否存在储存卡", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_CODE_ALBUM);
			break;
		case R.id.bt_cancle:
			dismissDialogView();
			break;
		default:
			break;
		}
	}

	/**
	 * 不包含图片的评论
	 */
	private void submitComment() {
		// Without a logged-in user the login screen opens and nothing is sent; the user has to
		// press submit again afterwards.
		if (getUserInfo() == null) {
			AppUtils.startLoginActivity(this);
		} else {
			showLoading();
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("member_id", getUserInfo().getMember_id());
			params.put("order_id", orderId);
			params.put("product_id", productId);
			params.put("goods_id", goodsId);
			params.put("comment", commentContent);
			// The rating text is sent under the key "scrol".
			params.put("scrol", rating + "");
			// This tag is the action string that response() compares message.action against.
			requestTags.add("pub_goods_comment");
			UserCommentApi.saveComment(params, "pub_goods_comment");
		}
	}

	/**
	 * 包含图片的评论
	 */
	private void submitCommentWithPics() {
		if (getUserInfo() == null) {
			AppUtils.startLoginActivity(this);
		} else {
			showLoading(); // 显示进度条
			RequestMap params = new RequestMap();
			// 第一张图片的key为filename，其后依次为filename1、filename2……
			for (int i = 0; i < picPaths.size(); i++) {
				// Paths are used in the order photos were added, so the first photo added is
				// always the one sent under "filename".
				File file = new File(picPaths.get(i));
				if (i == 0) {
					params.put("filename", file);
				} else {
					params.put("filename" + i, file);
				}
				LogUtils.error("BaseAct", picPaths.get(i));
			}
			// The text fields use the same keys as the plain request, so both paths send identical
			// review data.
			params.put("member_id", getUserInfo().getMember_id());
			params.put("order_id", orderId);
			params.put("product_id", productId);
			params.put("goods_id", goodsId);
			params.put("comment", commentContent);
			params.put("scrol", rating + "");
			// uploadListener是处理结果的回调
			RequestManager.getInstance().post(UPLOAD_URL, params, uploadListener, UPLOAD_REQUEST_CODE);
		}
	}

	// 数据请求后的处理监听
	private RequestManager.RequestListener uploadListener = new RequestManager.RequestListener() {

		@Override
		public void onSuccess(String data, String tag, int reqCode) {
			// Any success callback closes the screen; the response body in data is not inspected.
			dismissLoading();
			LogUtils.error("BaseAct", "上传成功");
			Toast.makeText(activity, "发表口碑成功", Toast.LENGTH_SHORT).show();
			PubGoodsCommentAct.this.activity.finish(); // 发表成功后关闭
		}

		@Override
		public void onError(String msg, String tag, int reqCode) {
			// A failure only logs and hides the loading indicator. The screen stays open with its
			// text and photos, so the user can submit again.
			dismissLoading();
			LogUtils.error("BaseAct", "上传失败：" + reqCode + "，" + msg);
		}

		@Override
		public void onRequest() {
			LogUtils.error("BaseAct", "上传中...");
		}

	};

	/**
	 * 重写onActivityResult()方法来接收返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_CAMERA: // 拍照
			// The camera wrote the full image to the file passed through EXTRA_OUTPUT, so that
			// file's Uri is what gets cropped.
			if (resultCode == RESULT_OK && ImageFiles.getImageFile() != null) {
				Uri photoUri = Uri.fromFile(ImageFiles.getImageFile());
				cropImage(photoUri);
			}
			break;
		case REQUEST_CODE_ALBUM: // 从相册获取照片
			// Any non-null result has its selected image Uri sent to the crop activity.
			if (data != null) {
				cropImage(data.getData());
			}
			break;
		case REQUEST_CODE_CROP: // 裁剪完成后添加到视图中
			// Because cropImage asks for return-data, the cropped bitmap arrives inside this
			// intent.
			if (data != null) {
				processPickedImage(data);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 调用相机拍照
	 */
	protected void takePhoto() {
		try {
			File imageFile = ImageFiles.getImageFile();

			if (imageFile == null) {
				Toast.makeText(this, "请检查sd卡是否存在", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the photo straight to the shared image file instead of returning
			// it in the result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} catch (ActivityNotFoundException e) {
			// With no camera app installed the stack trace is printed and nothing else happens.
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a background thread via processPickedImage and handles the crop result. It reads the
	 * bitmap from the "data" extra, compresses it to JPEG at quality 100 and writes the bytes
	 * under the image file's name. A UI-thread task then adds a thumbnail decoded from that file.
	 * Nothing happens if the extra is missing.
	 */
	private void addPictureFromCamera(Intent intent) {

		Bundle extras = intent.getExtras();

		if (extras != null && extras.getParcelable("data") != null) {
			Bitmap photo = (Bitmap) extras.getParcelable("data");

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			byte[] buffer = out.toByteArray();
			try {
				out.close();
			} catch (IOException e) {

				e.printStackTrace();
			}

			FileUtil.saveFile(ImageFiles.getImageFile().getName(), buffer);

			// The view changes must be posted to the UI thread because this method runs inside
			// doInBackground.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					picCount++;
					// The button hides on exactly the fifth photo, so no sixth one can be picked
					// through it.
					if (picCount == 5) {
						addPicsButton.setVisibility(View.GONE);
					}
					// 将选择的照片添加至视图
					ImageView picImageView = new ImageView(PubGoodsCommentAct.this.getApplicationContext());
					picImageView.setLayoutParams(picLayoutParams);
					picsLayout.addView(picImageView);
					LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(
							getApplicationContext(), 8.0F), LinearLayout.LayoutParams.MATCH_PARENT);
					View separatorView = new View(getApplicationContext());
					separatorView.setBackgroundColor(Color.WHITE);
					separatorView.setLayoutParams(separatorParams);
					// Each thumbnail is followed by an 8dp white spacer, so picsLayout holds two
					// children per photo.
					picsLayout.addView(separatorView);
					picImageView.setImageBitmap(NBSBitmapFactoryInstrumentation.decodeFile(ImageFiles.getImageFile()
							.getAbsolutePath()));

					// 添加压缩后图片的路径
					picPaths.add(ImageFiles.getImageFile().getPath());

					// 设置裁剪图片输出到指定路径内
					cropParams.setUri(AppConstants.CROP_PICS_PATH);
				}
			});
		}

	}

	/**
	 * Moves the bitmap compression and file write in addPictureFromCamera off the UI thread. The
	 * task is started through the instrumentation wrapper rather than a direct execute().
	 */
	public void processPickedImage(final Intent data) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				addPictureFromCamera(data);
				return null;
			}

		};
		NBSAsyncTaskInstrumentation.execute(task, new Void[0]);
	}

	/**
	 * 对图片进行裁剪
	 * 
	 * @param uri
	 */
	private void cropImage(Uri uri) {
		// Asks the system crop activity for a 1:1 crop scaled to 300x300. With return-data set,
		// the bitmap comes back in the result intent instead of being written to a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // 关闭面部识别
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	/** ----------------------图片裁剪处理--------------------------- */

	@Override
	public Activity getContext() {
		return this;
	}

	@Override
	public CropParams getCropParams() {
		return cropParams;
	}

	@Override
	public void onCropCancel() {

	}

	@Override
	public void onCropFailed(String message) {

	}

	@Override
	public void onPhotoCropped(Uri uri) {// 添加裁剪后的照片

		// Uses the same counting and five-photo limit as the background path in
		// addPictureFromCamera.
		picCount++;
		if (picCount == 5) {
			addPicsButton.setVisibility(View.GONE);
		}
		// 将选择的照片添加至视图
		ImageView picImageView = new ImageView(this);
		picImageView.setLayoutParams(picLayoutParams);
		picsLayout.addView(picImageView);
		LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 8.0F),
				LinearLayout.LayoutParams.MATCH_PARENT);
		View separatorView = new View(this);
		separatorView.setBackgroundColor(Color.WHITE);
		separatorView.setLayoutParams(separatorParams);
		picsLayout.addView(separatorView);
		// The thumbnail is decoded from cropParams.uri, while the path stored below comes from the
		// uri passed in.
		picImageView.setImageBitmap(CropHelper.decodeUriAsBitmap(PubGoodsCommentAct.this, cropParams.uri));

		// 添加裁剪后图片的路径
		picPaths.add(uri.getPath());

		// 设置裁剪图片输出到指定路径内
		cropParams.setUri(AppConstants.CROP_PICS_PATH);
	}

	@Override
	protected void onDestroy() {

		// The cached crop file is cleared before super.onDestroy() runs.
		if (getCropParams() != null) {
			CropHelper.clearCachedCropFile(getCropParams().uri);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key opens the exit confirmation instead of closing the screen; false is
		// returned for every key, and super is never called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialogView(exitDialogView.getId());
		}

		return false;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// Sets a floor of one star: a rating of 0 or 0.5 is raised to 1.0.
		if (rating <= 1.0F) {
			ratingBar.setRating(1.0F);
		}
	}

	/**
	 * Recomputed from picPaths on every submit, so its value is only meaningful right after that
	 * check.
	 */
	private boolean hasPics = false;
	/**
	 * File paths of the added photos in the order they were added; their order sets the multipart
	 * keys in submitCommentWithPics.
	 */
	List<String> picPaths = new ArrayList<>();

}
