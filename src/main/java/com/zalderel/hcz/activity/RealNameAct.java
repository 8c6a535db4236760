/*
 * Lets a logged-in user view and submit real-name verification: a name, an ID number and photos of
 * the ID card's front and back. On create it requests the stored record, and response() fills the
 * fields and thumbnails from it. A photo comes from the camera or the album and goes through the
 * system crop activity. The returned bitmap is written on a background task to the shared image
 * file, whose path becomes photoObvPath or photoBotPath according to the tag on btnObvPhoto.
 * Saving validates the input, then sends only the text fields when no new photo was picked, or
 * posts a multipart upload with the files otherwise.
 */
package com.zalderel.hcz.activity;

import app.api.RealNameApi;

import app.common.AppConstants;
import app.common.AppUtils;
import app.common.ImageDisplayHelper;
import app.common.JsonUtils;
import app.common.LogUtils;
import app.common.FileUtil;
import app.common.ImageFiles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.MyApplication;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.CreatRealNameBean;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

/**
 * 实名认证
 */
public class RealNameAct extends BaseAct implements OnClickListener, CropHandler {
    /**
     * Used as the log tag when the upload reply reports a failure.
     */
    public static final String TAG = "RealNameAct";
    /**
     * Static so the static isValidIdNumber can read it; it is reassigned from the ID field on each
     * save click and again in submitRealName.
     */
    private static String identCode;
    /**
     * Request codes that onActivityResult switches on to route camera, album and crop results.
     */
    private static final int REQUEST_CAPTURE = 1; // 拍照
    private static final int REQUEST_PICK = 2;    // 相册
    private static final int REQUEST_CROP = 3;    // 裁剪
    /**
     * Passed as the last argument of RequestManager.post in uploadRealName.
     */
    public static final int TIMEOUT = 1000; // 超时时间

    private ImageButton btnHeaderBack;
    private TextView tvTitle;
    private EditText etName;
    private EditText etIdNumber;
    private Button btnBotPhoto;
    private Button btnObvPhoto;
    private Button btnSave;
    private ImageButton btnBack;
    private InputMethodManager inputMethodManager;
    private View popupObv;
    private Button btnTakePic;
    private Button btnFromAlbum;
    private Button btnCancel;
    private View popupBot;

    /**
     * Stored photo URLs loaded in response(); a non-empty one lets a save go through without a
     * newly picked photo for that side.
     */
    private String frontImageUrl; // 身份证正面照片
    private String oppositeImageUrl; // 身份证反面照片
    private ImageView ivPhotoObv;
    private ImageView ivPhotoBot;
    private LayoutParams imageLayoutParams;
    /**
     * Handed to the crop library through getCropParams; its uri is reset to the crop directory
     * after each processed crop.
     */
    CropParams cropParams = new CropParams(AppConstants.CROP_PICS_PATH);

    private CreatRealNameBean realNameBean;

    /**
     * Set only once a cropped photo has been stored, so a non-empty value means that side was
     * newly picked and must be uploaded.
     */
    private String photoObvPath; // 正面照片的路径
    private String photoBotPath; // 反面照片的路径
    private String realName; // 姓名
    /**
     * Read only by submitRealName; the upload path sends realName instead, and both come from the
     * same field.
     */
    private String inputName; // 姓名
    private String pendingText;
    /**
     * Multipart endpoint used only by uploadRealName, which handles its reply itself instead of
     * going through response().
     */
    private static final String UPLOAD_URL = AppConstants.SERVER_URL + "servlet/UpdateRealUserServlet";

    @SuppressLint("UseSparseArrays") @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_name_activity);
        // Marks the page as login-only before checkLogin runs, so the check applies to this
        // screen.
        setLoginRequired(true);
        checkLogin();

        initTitleBar();
        loadRealNameInfo();

        btnBack = (ImageButton) findViewById(R.id.ib_back);
        etName = (EditText) findViewById(R.id.et_real_name);
        etIdNumber = (EditText) findViewById(R.id.et_real_number);
        btnBotPhoto = (Button) findViewById(R.id.btn_real_bot);
        btnObvPhoto = (Button) findViewById(R.id.btn_real_obv);
        btnSave = (Button) findViewById(R.id.btn_real_save);
        ivPhotoObv = (ImageView) findViewById(R.id.iv_photo_obv);
        ivPhotoBot = (ImageView) findViewById(R.id.iv_photo_bot);
        // Thumbnails are 40 dp square; these params are applied only once a photo is shown, so the
        // image views keep their layout size until then.
        int size = AppUtils.dpToPx(this, 40.0F);
        imageLayoutParams = new LayoutParams(size, size);

        // 初始化拍照或从相册选照片
        popupObv = LayoutInflater.from(this).inflate(R.layout.take_photo_or_from_album_view, null);
        // Both popups get this same id, so the two calls to showDialogView here pass the same
        // value.
        popupObv.setId(10087);
        btnTakePic = (Button) popupObv.findViewById(R.id.bt_take_pic);
        btnFromAlbum = (Button) popupObv.findViewById(R.id.bt_from_album);
        btnCancel = (Button) popupObv.findViewById(R.id.bt_cancle);
        btnTakePic.setOnClickListener(this);
        btnFromAlbum.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        addDialogView(popupObv);

        popupBot = LayoutInflater.from(this).inflate(R.layout.take_photo_or_from_album_view, null);
        popupBot.setId(10087);
        // The fields are reassigned to the second popup's buttons, but the first popup's buttons
        // keep their listeners; both sets share view ids, so onClick treats them the same and the
        // side is decided by the tag instead.
        btnTakePic = (Button) popupBot.findViewById(R.id.bt_take_pic);
        btnFromAlbum = (Button) popupBot.findViewById(R.id.bt_from_album);
        btnCancel = (Button) popupBot.findViewById(R.id.bt_cancle);
        btnTakePic.setOnClickListener(this);
        btnFromAlbum.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        addDialogView(popupBot);

        btnBack.setOnClickListener(this);
        btnBotPhoto.setOnClickListener(this);
        btnObvPhoto.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // Storage directories are created up front so that later image-file and crop paths have
        // somewhere to live.
        MyApplication.createStorageDirs();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override public void response(ResponseMessage msg) {
        // Loading is dismissed for every reply, whichever action it belongs to.
        dismissLoading();
        // Reply to submitRealName: success closes the page, and any other code shows the server's
        // message.
        if ("tag_real_name".equals(msg.action)) {
            if (msg.code.equals("1")) {
                showToast("\u63d0\u4ea4\u6210\u529f", true);
                finish();
            } else {
                showToast(msg.message, false);
            }
        }
        // Reply to loadRealNameInfo; on any code other than "1" the form stays empty.
        if ("tag_creat_real".equals(msg.action)) {
            if (msg.code.equals("1")) {
                realNameBean = (CreatRealNameBean) msg.getData();
                // The stored URLs are kept so that a side already on file need not be picked again
                // before saving.
                frontImageUrl = realNameBean.getIdent_code_front();
                oppositeImageUrl = realNameBean.getIdent_code_opposite();
                etName.setText(realNameBean.getName());
                etIdNumber.setText(realNameBean.getIdent_code());

                // Only a side with a stored URL gets a thumbnail and a relabelled button.
                if (!TextUtils.isEmpty(frontImageUrl)) {
                    ivPhotoObv.setLayoutParams(imageLayoutParams);
                    ImageDisplayHelper.displayImage2(realNameBean.getIdent_code_front(), ivPhotoObv,
                            R.drawable.default_image_140);
                    btnObvPhoto.setText("\u4fee\u6539\u6b63\u9762");
                }
                if (!TextUtils.isEmpty(oppositeImageUrl)) {
                    ivPhotoBot.setLayoutParams(imageLayoutParams);
                    ImageDisplayHelper.displayImage2(realNameBean.getIdent_code_opposite(), ivPhotoBot,
                            R.drawable.default_image_140);
                    btnBotPhoto.setText("\u4fee\u6539\u53cd\u9762");
                }

            }
        }
    }

    @Override public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        int viewId = view.getId();
        // Fetched on every click; it is used only by the two photo cases to hide the keyboard.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        switch (viewId) {
        case R.id.ib_back:
            finish();
            break;

        case R.id.btn_real_obv: // 点击上传"身份证正面照片"
            showDialogView(popupObv.getId());
            // Both photo buttons record the chosen side on btnObvPhoto's tag, and
            // saveCapturedBitmap and onPhotoCropped read that one tag later to decide which
            // preview and path to update.
            btnObvPhoto.setTag("obv");
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
            break;

        case R.id.btn_real_bot: // 点击上传"身份证反面照片"
            showDialogView(popupBot.getId());
            btnObvPhoto.setTag("bot");
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
            break;

        case R.id.btn_real_save:
            realName = etName.getText().toString().trim();
            identCode = etIdNumber.getText().toString().trim();
            // This branch runs only when name and ID passed.
            if (!isInputInvalid()) {
                // With no newly picked photo, only the name and ID number are sent through
                // RealNameApi.
                if (hasNoPhotos()) {
                    submitRealName(); // 实名认证：图片没有修改时候的提交方法
                } else { // 图片有修改时候的提交方法
                    // Each side needs either a new file or a stored URL. For example, if a new
                    // front is picked and no back was ever stored, the toast is shown and nothing
                    // is sent.
                    if (((photoObvPath == null) && TextUtils.isEmpty(frontImageUrl))
                            || ((photoBotPath == null) && TextUtils.isEmpty(oppositeImageUrl))) {
                        showToast("\u8bf7\u8865\u5145\u53e6\u4e00\u5f20\u7167\u7247!", false);
                    } else if (!hasNoPhotos()) {
                        uploadRealName();
                    }
                }
            }
            break;

        case R.id.bt_take_pic: // 拍照
            dismissDialogView();
            openCamera();
            break;

        case R.id.bt_from_album: // 相册
            dismissDialogView();
            // Creating the image file doubles as a storage check; the file it creates is the one
            // saveCapturedBitmap later writes the cropped album photo into.
            if (ImageFiles.createImageFile() == null) {
                Toast.makeText(this, "\u8bf7\u68c0\u67e5\u662f\u5426\u5b58\u5728\u50a8\u5b58\u5361", Toast.LENGTH_SHORT).show();
                return;
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // The chosen image comes back under REQUEST_PICK and is then sent to crop.
                startActivityForResult(intent, REQUEST_PICK);
            }
            break;

        case R.id.bt_cancle:
            dismissDialogView();
            break;

        default:
            break;
        }
    }

    /**
     * 点击空白区域关闭所有键盘
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard on any touch the views below do not consume.
        imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(event);
    }

    /**
     * Binds the same ib_back view that onCreate later stores in btnBack, so both references lead
     * to the ib_back case in onClick.
     */
    protected void initTitleBar() {
        btnHeaderBack = (ImageButton) findViewById(R.id.ib_back);
        btnHeaderBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_head_title);
        tvTitle.setText("\u5b9e\u540d\u8ba4\u8bc1");
    }

    // 实名认证不允许空白姓名, 需要正确身份证号
    private boolean isInputInvalid() {
        // Checks run in order (name empty, ID empty, ID format) and stop at the first failure,
        // which gets the only toast; it returns false only when all pass.
        boolean invalid = true;
        if (TextUtils.isEmpty(realName)) {
            showToast("\u8bf7\u8f93\u5165\u59d3\u540d!", false);
        } else if (TextUtils.isEmpty(identCode)) {
            showToast("\u8bf7\u8f93\u5165\u8eab\u4efd\u8bc1\u53f7\u7801!", false);
        } else if (!isValidIdNumber(identCode)) { // 校验身份证号码
            showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u8bc1\u53f7\u7801!", false);
        } else {
            invalid = false;
        }
        return invalid;
    }

    /**
     * 校验身份证号码
     */
    private static boolean isValidIdNumber(String idNumber) {
        // Accepts 15 characters (14 digits plus a digit or letter) or 18 (17 digits plus a digit
        // or letter), and matches() requires the whole string. For example, 17 digits followed by
        // X pass, while 16 digits alone fail.
        Pattern p = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])"); // 验证身份证
        Matcher m = p.matcher(identCode);
        return m.matches();
    }

    private boolean hasNoPhotos() {
        // Looks only at newly picked files; stored URLs from the server are not considered here.
        return TextUtils.isEmpty(photoObvPath) && TextUtils.isEmpty(photoBotPath);
    }

    /**
     * 加载实名认证信息
     */
    private void loadRealNameInfo() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Looks up the record by the logged-in member's id; response() matches the reply by the
        // same tag string that is also added to requestTags.
        params.put("member_id", getUserInfo().getMember_id());
        requestTags.add("tag_creat_real");
        RealNameApi.getRealUserByMemberId(params, "tag_creat_real");
    }

    // 图片没有修改的时候提交
    private void submitRealName() {
        showLoading();
        // Re-reads both fields, so the values sent are whatever the fields hold at this moment.
        inputName = etName.getText().toString().trim();
        identCode = etIdNumber.getText().toString().trim();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("memberId", getUserInfo().getMember_id());
        params.put("name", inputName);
        params.put("ident_code", identCode);
        requestTags.add("tag_real_name");
        RealNameApi.checkCode(params, "tag_real_name");
    }

    /**
     * 使用RequestManager 上传图片
     */
    private void uploadRealName() {
        showLoading();
        RequestMap params = new RequestMap();
        // Only a new front is sent as filename with flag 0, and only a new back as filename with
        // flag 1. When both are new, they go as filename and filename1 with no flag.
        if (!TextUtils.isEmpty(photoObvPath) && TextUtils.isEmpty(photoBotPath)) {
            File file = new File(photoObvPath);
            params.put("filename", file); // 把图片setFile到params中
            params.put("flag", "0");
        } else if (!TextUtils.isEmpty(photoBotPath) && TextUtils.isEmpty(photoObvPath)) {
            File file = new File(photoBotPath);
            params.put("filename", file);
            params.put("flag", "1");
        } else if (!TextUtils.isEmpty(photoBotPath) && !TextUtils.isEmpty(photoObvPath)) {
            File file = new File(photoObvPath);
            File backFile = new File(photoBotPath);
            params.put("filename", file); // 把图片setFile到params中
            params.put("filename1", backFile);
        }

        // 其他参数
        params.put("memberId", getUserInfo().getMember_id());
        params.put("name", realName);
        params.put("ident_code", identCode);

        // This reply comes through the listener, not response(), so it handles the loading state
        // and result itself, on success and on error.
        RequestManager.getInstance().post(UPLOAD_URL, params, new RequestListener() {
            // The server's JSON wraps its result object under this key; flag and error are read
            // from that inner object.
            public static final String RESPONSE_KEY = "ro"; // 服务端返回的JSON键值
            // 请求成功
            @Override public void onSuccess(String response, String fallback, final int requestId) {
                dismissLoading();

                // 从JSON解析返回信息
                String result = JsonUtils.getString(response, RESPONSE_KEY);
                int flag = JsonUtils.getInt(result, "flag");

                // Only flag 1 counts as success and closes the page; any other value shows the
                // server's error text and logs a failure.
                if (flag == 1) {
                    showToast("\u63d0\u4ea4\u6210\u529f", true);
                    finish();
                } else { // 服务端图片上传失败
                    showToast(JsonUtils.getString(result, "error"), false);
                    LogUtils.error(TAG, "\u56fe\u7247\u4e0a\u4f20\u5931\u8d25");
                }
            }

            // No action is needed when the request starts, because the loading indicator was
            // already shown before posting.
            @Override public void onRequest() {

            }

            @Override public void onError(String error, String fallback, final int requestId) {
                // A transport failure also clears loading, so the form stays usable for a retry.
                dismissLoading();
                showToast("\u4e0a\u4f20\u5931\u8d25!", false);
            }
        }, TIMEOUT);
    }

    /**
     * 拍照, 从相册获取图片, 后处理
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call comes first, and the switch then ignores any request codes it doesn't
        // know.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_CAPTURE: // 拍照后，启动"裁剪"
            // The camera wrote into the file created in openCamera; that file's URI is sent to
            // crop, unless the camera was cancelled.
            if (resultCode != RESULT_OK || ImageFiles.getImageFile() == null) {
                return;
            } else {
                File imageFile = ImageFiles.getImageFile();
                Uri uri = Uri.fromFile(imageFile);
                startCrop(uri);
            }
            break;

        case REQUEST_CROP: // 裁剪完成后，处理图片
            // Because startCrop asks for return-data, the cropped bitmap arrives in this intent's
            // extras, and saving happens off the main thread.
            if (data != null) {
                processPickedPhoto(data);
            }
            break;
        case REQUEST_PICK: // 从相册中选择照片后，启动"裁剪"
            Uri uri = null;
            // A cancelled album pick returns null data, so crop is skipped.
            if (data == null) {
                return;
            } else {
                uri = data.getData();
                startCrop(uri);
            }
            break;
        }
    }

    protected void openCamera() {
        try {
            // The camera writes its full-size photo into this newly created file; REQUEST_CAPTURE
            // later reads the same file back through getImageFile.
            File out = ImageFiles.createImageFile();
            if (out == null) {
                Toast.makeText(this, "\u8bf7\u68c0\u67e5sd\u5361\u662f\u5426\u5b58\u5728", Toast.LENGTH_SHORT).show();
                return;
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
                startActivityForResult(intent, REQUEST_CAPTURE);
            }

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储所拍到的图片
     */
    private void saveCapturedBitmap(Intent intent) {
        // Runs on the background thread started by processPickedPhoto. It reads the cropped bitmap
        // from the "data" extra, encodes it as JPEG at quality 100 and hands the bytes to FileUtil
        // under the current image file's name.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Bitmap bitmap = (Bitmap) extras.getParcelable("data");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The current image file exists for both routes: openCamera creates it for the camera,
            // and the album click creates it before the pick.
            FileUtil.saveFile(ImageFiles.getImageFile().getName(), bytes);
            // The view updates are posted to the UI thread because this method runs inside the
            // AsyncTask's background work.
            runOnUiThread(new Runnable() {

                @Override public void run() {
                    if (btnObvPhoto.getTag() != null) {
                        String tag = btnObvPhoto.getTag().toString();
                        if (tag.equals("obv")) {
                            btnObvPhoto.setText("\u4fee\u6539\u6b63\u9762");
                            ivPhotoObv.setLayoutParams(imageLayoutParams);
                            ivPhotoObv.setImageBitmap(NBSBitmapFactoryInstrumentation
                                    .decodeFile(ImageFiles.getImageFile().getAbsolutePath()));
                            // The stored path is the shared image file, so a later pick for the
                            // other side replaces that file's contents.
                            photoObvPath = ImageFiles.getImageFile().getPath();
                        } else if (tag.equals("bot")) {
                            btnBotPhoto.setText("\u4fee\u6539\u53cd\u9762");
                            ivPhotoBot.setLayoutParams(imageLayoutParams);
                            ivPhotoBot.setImageBitmap(NBSBitmapFactoryInstrumentation
                                    .decodeFile(ImageFiles.getImageFile().getAbsolutePath()));
                            photoBotPath = ImageFiles.getImageFile().getPath();
                        }
                    }
                    // Resets the crop target after every processed crop, so the next crop starts
                    // from the crop directory again.
                    cropParams.setUri(AppConstants.CROP_PICS_PATH);
                }
            });

        }
    }

    /**
     * 在后台存储裁剪后的图片
     */
    public void processPickedPhoto(final Intent data) {
        // Keeps the JPEG encoding and file write off the main thread; the UI part is posted back
        // by saveCapturedBitmap.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... params) {
                saveCapturedBitmap(data);
                return null;
            }
        };
        Void[] params = new Void[0];
        NBSAsyncTaskInstrumentation.execute(task, params);
    }

    // 启动系统裁剪
    private void startCrop(Uri uri) {
        // Uses the system crop intent with a 1:1 aspect and 300×300 output. With return-data set,
        // the bitmap comes back in the result extras that saveCapturedBitmap reads under "data".
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 300);
        cropIntent.putExtra("outputY", 300);
        cropIntent.putExtra("return-data", true);
        cropIntent.putExtra("noFaceDetection", true);
        startActivityForResult(cropIntent, REQUEST_CROP);
    }

    /**
     * Supplies the Activity the crop library asks for, and gives onClick and onPhotoCropped a
     * context.
     */
    @Override public Activity getContext() {
        return this;
    }

    /**
     * Crop-library callback that follows the same tag rule as saveCapturedBitmap, but previews the
     * bitmap at cropParams.uri and stores the path of the uri it is given.
     */
    @Override public void onPhotoCropped(Uri uri) {
        if (btnObvPhoto.getTag() != null) {
            String tag = btnObvPhoto.getTag().toString();
            if (tag.equals("obv")) {
                btnObvPhoto.setText("\u4fee\u6539\u6b63\u9762");
                ivPhotoObv.setLayoutParams(imageLayoutParams);
                ivPhotoObv.setImageBitmap(CropHelper.decodeUriAsBitmap(getContext(), cropParams.uri));
                photoObvPath = uri.getPath();
            } else if (tag.equals("bot")) {
                btnBotPhoto.setText("\u4fee\u6539\u53cd\u9762");
                ivPhotoBot.setLayoutParams(imageLayoutParams);
                ivPhotoBot.setImageBitmap(CropHelper.decodeUriAsBitmap(getContext(), cropParams.uri));
                photoBotPath = uri.getPath();
            }
        }
        cropParams.setUri(AppConstants.CROP_PICS_PATH);
    }

    /**
     * Gives the crop library the shared params whose uri is reset after each crop.
     */
    @Override public CropParams getCropParams() {
        return cropParams;
    }

    /**
     * Crop failure and cancel leave the current previews and paths unchanged.
     */
    @Override public void onCropFailed(String msg) {

    }

    @Override public void onCropCancel() {

    }
}
