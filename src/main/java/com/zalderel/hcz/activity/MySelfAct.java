/*
 * Lets a signed-in user view and edit their profile (nickname, gender, birthday and avatar) and
 * log out. On creation it requests the member record, and response() fills the form. A new avatar
 * comes from the camera or gallery, goes through the system crop activity, is saved, and sets
 * avatarChanged. Saving then takes one of two paths: with a new avatar, a multipart post to
 * UPLOAD_URL carries every field and is handled by requestListener; otherwise a MemberApi update
 * replies through response(). Both success paths store the returned user info in UserSession and
 * close the screen.
 */
package com.zalderel.hcz.activity;

import app.api.MemberApi;
import app.common.AppConstants;
import app.common.AppUtils;
import app.common.FileUtil;
import app.common.ImageFiles;
import app.common.ImageLoadListener;
import app.common.JsonUtils;
import app.common.LogUtils;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.MyApplication;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.base.UserSession;
import com.zalderel.hcz.bean.UserInfoBean;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

/**
 * 用户个人中心界面
 */
public class MySelfAct extends BaseAct implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        DatePickerDialog.b_2, CropHandler {
    /**
     * Used both as the log tag and as the fragment tag under which the date picker is shown.
     */
    public static final String TAG = "MySelfAct";

    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private ImageButton backButton;
    private ImageView avatarView;
    private TextView avatarTextView;
    private TextView birthdayView;
    /**
     * The trimmed visible label of the checked radio button, sent to the server as is rather than
     * as a code.
     */
    private String sex;
    /**
     * Read from the edit box only when save is tapped, so it holds the value that isInputInvalid
     * checks and the requests send.
     */
    private String nickName;
    /**
     * Holds year-month-day with a 1-based month and no zero padding, for example "-3-5" for month
     * 3, day 5. It is set together with the birthday label, either from the server record or from
     * the picker.
     */
    private String birthDateName;
    /**
     * Assigned near the end of onCreate; requestListener uses it to show toasts and to finish the
     * screen.
     */
    private Activity activity;
    private View takePhotoView;
    private Button takePicButton;
    private Button albumButton;
    private Button cancelButton;
    private View logoutView;
    private Button exitCancelButton;
    private Button exitButton;
    private DatePickerDialog datePicker;
    /**
     * Captured once in onCreate and used as today for the future-birthday check, so it is not
     * refreshed while the screen stays open.
     */
    private Calendar calendar;
    private InputMethodManager inputMethodManager;
    private EditText nickNameEdit;
    private RadioGroup genderGroup;
    private Button saveButton;
    private Button logoutButton;
    /**
     * Multipart endpoint that takes the avatar file together with nickname, sex and birthday in
     * one request.
     */
    private static final String UPLOAD_URL = AppConstants.SERVER_URL + "servlet/UpdateUserServlet";
    public static final String FLAG_KEY = "flag";
    public static final String MSG_KEY = "msg";
    /**
     * Top-level JSON field of the upload reply, whose string value is itself JSON holding the flag
     * and msg fields.
     */
    public static final String RESULT_KEY = "ro";
    /**
     * Passed as the timeout argument of RequestManager.post in uploadAvatar.
     */
    public static final int UPLOAD_TIMEOUT = 1000;

    /**
     * Rebuilt on every onCreate and shared statically; it shows the default avatar while loading,
     * for an empty URL and on failure, and caches in memory only.
     */
    public static DisplayImageOptions avatarDisplayOptions;

    /**
     * Static, so it outlives a single screen. It is set true once a crop yields a non-empty path
     * and cleared after a successful upload, and it decides which save path runs.
     */
    public static boolean avatarChanged = false;
    /**
     * Path of the cropped image that uploadAvatar wraps in a File; it comes from either ImageFiles
     * or the crop URI.
     */
    private String avatarPath;

    /**
     * Returned through getCropParams; onDestroy clears the cached crop file at its uri.
     */
    CropParams cropParams = new CropParams(AppConstants.CROP_PICS_PATH);

    /**
     * The three request codes route results in onActivityResult: a camera shot or gallery pick
     * leads to a crop, and the crop leads to a save.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    private static final int REQUEST_CROP = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myself_act);
        // Reset because the static flag may still be true from an earlier screen that cropped an
        // image but never uploaded it.
        avatarChanged = false;
        TextView title = (TextView) findViewById(R.id.tv_head_title);
        title.setText("个人中心");
        nickNameEdit = (EditText) findViewById(R.id.et_nick_name_update);
        avatarView = (ImageView) findViewById(R.id.iv_avatar_update);
        avatarTextView = (TextView) findViewById(R.id.tv_avatar_update);
        saveButton = (Button) findViewById(R.id.bt_save_update);
        logoutButton = (Button) findViewById(R.id.bt_login_out_update);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        genderGroup = (RadioGroup) findViewById(R.id.rg_update);
        maleRadio = (RadioButton) findViewById(R.id.radio_male_update);
        femaleRadio = (RadioButton) findViewById(R.id.radio_female_update);
        birthdayView = (TextView) findViewById(R.id.tv_date_time_picker);
        genderGroup.setOnCheckedChangeListener(this);
        saveButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        avatarTextView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        // onCheckedChanged fires only on a change, so sex is seeded from the layout's initial
        // choice; this relies on one radio being checked by default.
        updateSexFromRadio(genderGroup);

        // 初始化日历
        calendar = Calendar.getInstance();
        // Built with today's year, month and day, and with this activity, which implements
        // DatePickerDialog.b_2 and receives the pick in a(dialog, year, month, day).
        datePicker = DatePickerDialog
                .a(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH), true);

        // 选择生日操作
        birthdayView.setOnClickListener(this);

        // 拍照
        takePhotoView = LayoutInflater.from(this).inflate(R.layout.take_photo_or_from_album_view, null);
        // A fixed id so that onClick can later show this sheet through
        // showDialogView(takePhotoView.getId()).
        takePhotoView.setId(10087);
        takePicButton = (Button) takePhotoView.findViewById(R.id.bt_take_pic);
        albumButton = (Button) takePhotoView.findViewById(R.id.bt_from_album);
        cancelButton = (Button) takePhotoView.findViewById(R.id.bt_cancle);
        takePicButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        addDialogView(takePhotoView);

        // 退出
        logoutView = LayoutInflater.from(this).inflate(R.layout.logout_view, null);
        // A fixed id so that the logout confirmation can be shown by id, the same way as the photo
        // sheet.
        logoutView.setId(10088);
        exitCancelButton = (Button) logoutView.findViewById(R.id.bt_exit_cancle);
        exitButton = (Button) logoutView.findViewById(R.id.bt_exit);
        exitCancelButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        addDialogView(logoutView);
        setupActivity(true);


        // 加载用户信息
        loadUserInfo();

        // 初始化默认头像
        avatarDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_myself_avatar) // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_myself_avatar) // resource or drawable
                .showImageOnFail(R.drawable.ic_myself_avatar) // resource or
                // drawable
                .cacheInMemory(true).cacheOnDisk(false).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        activity = this;

        MyApplication.createStorageDirs();
        // Kept so the avatar taps can hide the keyboard before the photo sheet opens.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Keeps sex in step with the radio group, including checks made by response() when server
        // data arrives.
        updateSexFromRadio(group);
    }

    private void updateSexFromRadio(RadioGroup group) {
        // The label text is taken rather than an id, so the value sent changes if the layout's
        // button text changes.
        sex = ((RadioButton) findViewById(group.getCheckedRadioButtonId())).getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
            case R.id.bt_exit_cancle:
                dismissDialogView();
                break;
            case R.id.bt_exit:
                // Confirmed logout closes the screen, clears the session and sets reloadPraises on
                // the shared session for other screens to act on.
                finish();
                UserSession.getInstance().logout();
                UserSession.getInstance().reloadPraises = true;
                break;
            case R.id.ib_back:
                finish();
                break;
            case R.id.iv_avatar_update:
            case R.id.tv_avatar_update:
                // Hides the keyboard left open from nickname editing so that it does not cover the
                // photo sheet.
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
                showDialogView(takePhotoView.getId());
                break;
            case R.id.tv_date_time_picker:
                // The picker is reconfigured on every open and then shown under TAG.
                datePicker.a(true);
                datePicker.a(1985, 2028);
                datePicker.b(true);
                datePicker.show(getSupportFragmentManager(), TAG);
                break;
            case R.id.bt_save_update:
                // The nickname is read at save time; sex and birthDateName are already kept up to
                // date by their listeners.
                nickName = nickNameEdit.getText().toString().trim();
                if (!isInputInvalid()) {
                    // The upload already carries nickname, sex and birthday, so submitUserInfo is
                    // not also called when an avatar is pending.
                    if (avatarChanged) {
                        uploadAvatar();
                    } else {
                        submitUserInfo();
                    }
                }
                break;
            case R.id.bt_login_out_update:
                showDialogView(logoutView.getId());
                break;
            case R.id.bt_take_pic:
                dismissDialogView();
                openCamera();
                break;
            case R.id.bt_from_album:
                dismissDialogView();
                // A gallery pick still needs the ImageFiles file, because the cropped result is
                // later written under its name.
                if (ImageFiles.getImageFile() == null) {
                    Toast.makeText(this, "请检查是否存在储存卡", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_PICK);
                    // Picks a single image from external media; the result URI goes straight to
                    // cropImage.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, REQUEST_ALBUM);
                }
                break;
            case R.id.bt_cancle:
                dismissDialogView();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 收起输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Activity.onTouchEvent is reached only by touches no child view consumed, so tapping
        // empty space closes the keyboard.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(event);
    }

    private boolean isInputInvalid() {
        // Starts as invalid and only the final branch clears it. Nickname is checked before
        // birthday, so at most one toast appears.
        boolean invalid = true;
        if (TextUtils.isEmpty(nickName)) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(birthdayView.getText().toString().trim())) {
            Toast.makeText(this, "请选择生日", Toast.LENGTH_SHORT).show();
        } else {
            invalid = false;
        }
        return invalid;
    }

    /**
     * 加载用户信息
     */
    public void loadUserInfo() {
        // Without a session user the screen hands off to login and closes; submitUserInfo and
        // uploadAvatar use the same guard.
        if (getUserInfo() == null) {
            AppUtils.startLoginActivity(this);
            finish();
        } else {
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("member_id", getUserInfo().getMember_id());
            // The tag string equals the action that response() matches on to recognise this reply.
            requestTags.add("get_user_info");
            MemberApi.getMemberById(params, "get_user_info");
        }
    }

    /**
     * 提交用户的昵称，性别，生日
     */
    public void submitUserInfo() {
        if (getUserInfo() == null) {
            AppUtils.startLoginActivity(this);
            finish();
        } else {
            // The loading indicator is cleared in response(), which calls dismissLoading for every
            // reply.
            showLoading();
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("member_id", getUserInfo().getMember_id());
            // birthDateName stays null if neither the server record nor the picker has set it.
            params.put("sex", sex);
            params.put("nick_name", nickName);
            params.put("dateName", birthDateName);

            requestTags.add("modify_user_info");
            MemberApi.updateMemberById(params, "modify_user_info");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA:
                // The camera writes to the EXTRA_OUTPUT file set in openCamera, so the result
                // intent is ignored and the crop reads that file's URI.
                if (resultCode == RESULT_OK && ImageFiles.getImageFile() != null) {
                    Uri imgUri = Uri.fromFile(ImageFiles.getImageFile());
                    cropImage(imgUri);
                }
                break;
            case REQUEST_ALBUM:
                // The result code is not checked here; a cancelled pick returns no data and is
                // skipped.
                if (data != null) {
                    Uri uri = data.getData();
                    cropImage(uri);
                }
                break;
            case REQUEST_CROP:
                if (data != null) {
                    // cropImage requests return-data, so the bitmap arrives in the extras; it is
                    // compressed and written off the main thread.
                    saveCroppedAvatarAsync(data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 调用系统摄像头
     */
    protected void openCamera() {
        try {
            File imageFile = ImageFiles.getImageFile();
            if (imageFile == null) {
                Toast.makeText(this, "请检查sd卡是否存在", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步保存裁剪后的头像文件
     */
    public void saveCroppedAvatarAsync(final Intent data) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                saveCroppedBitmap(data);
                return null;
            }
        };
        Void[] params = new Void[0];
        if (!(task instanceof AsyncTask)) {
            task.execute(params);
        } else {
            NBSAsyncTaskInstrumentation.execute(task, params);
        }
    }

    private void saveCroppedBitmap(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        // With no "data" bitmap in the extras nothing is saved and avatarChanged keeps its
        // previous value.
        if (bundle != null && bundle.getParcelable("data") != null) {
            Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
            ByteArrayOutputStream output = new ByteArrayOutputStream();// outputString流
            // JPEG at quality 100 of the 300 by 300 crop; closing a ByteArrayOutputStream releases
            // nothing, so the IOException is only printed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);// (0-100)压缩文件
            byte[] result = output.toByteArray();
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The bytes are saved through FileUtil.saveFile under the file name of the ImageFiles
            // image file.
            FileUtil.saveFile(ImageFiles.getImageFile().getName(), result);
            // This runs inside doInBackground, so the view and field updates are posted to the UI
            // thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    avatarView.setImageBitmap(NBSBitmapFactoryInstrumentation.decodeFile(ImageFiles.getImageFile().getAbsolutePath()));
                    // The upload path is the ImageFiles path, and the upload is enabled only if
                    // that path is non-empty.
                    avatarPath = ImageFiles.getImageFile().getPath();
                    if(!TextUtils.isEmpty(avatarPath)){
                        avatarChanged=true;
                    }
                }
            });
        }
    }

    /**
     * 截取头像
     *
     * @param imgUri
     */
    private void cropImage(Uri imgUri) {
        // Asks the system crop activity for a square image: aspect 1:1 and output 300 by 300.
        // return-data puts the bitmap in the result extras that saveCroppedBitmap reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imgUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    public void response(ResponseMessage responseMessage) {
        // Called for every reply, including the initial load, which never showed the indicator.
        dismissLoading();
        if (responseMessage.action.equals("get_user_info")) {
            if (responseMessage.code.equals("1")) {
                // The fresh record is stored in the session and persisted before it is copied into
                // the form.
                UserSession.getInstance().userInfo = (UserInfoBean) responseMessage.data;
                saveUserInfo();
                nickNameEdit.setText(getUserInfo().getNick_name());
                // Server sex "1" checks male and "0" checks female; any other value leaves the
                // layout default. Checking fires onCheckedChanged, which updates sex.
                if (getUserInfo().getSex().equals("1")) {
                    maleRadio.setChecked(true);
                } else if (getUserInfo().getSex().equals("0")) {
                    femaleRadio.setChecked(true);
                }
                String avatarUrl = getUserInfo().getImagepath();
                // An empty URL is skipped, leaving the default avatar from the layout.
                if(!TextUtils.isEmpty(avatarUrl)){
                    ImageLoader.getInstance().displayImage(avatarUrl, avatarView, avatarDisplayOptions,ImageLoadListener.instance);
                }
                String year = getUserInfo().getB_year();
                String month = getUserInfo().getB_month();
                String day = getUserInfo().getB_day();
                // The label is filled only when all three parts exist. The server month is used as
                // is, while the picker path adds 1; for example "3" and "5" give "3月5日" and
                // "-3-5".
                if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(month) && !TextUtils.isEmpty(day)) {
                    birthdayView.setText(year + "年" + month + "月" + day + "日");
                    birthDateName = year + "-" + month + "-" + day;
                }
                AppUtils.moveCursorToEnd(nickNameEdit);
            }
        } else if ("modify_user_info".equals(responseMessage.action)) {
            // Any code other than "1" is ignored without a message, and the screen stays open.
            if (responseMessage.code.equals("1")) {
                UserSession.getInstance().userInfo = (UserInfoBean) responseMessage.data;
                saveUserInfo();
                showToast("保存成功", true);
                finish();
            }
        }
    }

    /**
     * Warns the user and opens a new picker at today's date so that another date can be chosen.
     */
    private void showBirthdayTooLate() {
        showToast("宝宝生日应小于当前日期", false);
        datePicker = DatePickerDialog
                .a(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH), true);
        datePicker.a(true);
        datePicker.a(true);
        datePicker.a(1935, 2028);
        datePicker.b(true);
        datePicker.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void a(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // 选中的日期晚于当前日期时重新选择
        if (calendar.get(Calendar.YEAR) == year) {
            if (monthOfYear == calendar.get(Calendar.MONTH)) {
                if (dayOfMonth > calendar.get(Calendar.DAY_OF_MONTH)) {
                    showBirthdayTooLate();
                    return;
                }
            } else if (monthOfYear > calendar.get(Calendar.MONTH)) {
                showBirthdayTooLate();
                return;
            }
        } else if (calendar.get(Calendar.YEAR) < year) {
            showBirthdayTooLate();
            return;
        }
        // monthOfYear is 0-based, so index 2 and day 5 give "3月5日" and "-3-5".
        birthdayView.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
        birthDateName = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
    }

    /**
     * 获取上下文对象
     *
     * @return Activity
     */
    @Override
    public Activity getContext() {
        // Serves as the CropHandler context, and onCreate also uses it to get the input method
        // service.
        return MySelfAct.this;
    }

    /**
     * 获取裁剪参数对象
     *
     * @return 不能为空，裁剪参数对象
     */
    @Override
    public CropParams getCropParams() {
        return cropParams;
    }

    /**
     * 当裁剪成功时会调用此方法，你可以在这里获取裁剪后的图片路径
     * 建议在此方法里做界面初始化操作
     *
     * @param uri 裁剪结果的地址，URI类型
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        // A null URI is ignored; otherwise the same rule as saveCroppedBitmap applies, so a
        // non-empty path enables the upload.
        if (uri != null) {
            avatarView.setImageBitmap(CropHelper.decodeUriAsBitmap(this, uri));
            avatarPath = uri.getPath();
            if(!TextUtils.isEmpty(avatarPath)){
                avatarChanged=true;
            }
        }
    }

    /**
     * 当取消裁剪时会调用此方法
     */
    @Override
    public void onCropCancel() {
    }

    /**
     * 当裁剪出错时调用此方法
     *
     * @param message 错误信息
     */
    @Override
    public void onCropFailed(String message) {
    }

    @Override
    protected void onDestroy() {
        // The cached crop file is removed before the base class tears the activity down.
        if (null != getCropParams()) {
            CropHelper.clearCachedCropFile(getCropParams().uri);
        }

        super.onDestroy();
    }

    public void uploadAvatar() {
        if (getUserInfo() == null) {
            AppUtils.startLoginActivity(this);
            finish();
        } else {
            showLoading();
            RequestMap params = new RequestMap();
            // avatarPath is set whenever avatarChanged is true, and only then is this method
            // called from onClick.
            File cropImgFile = new File(avatarPath);
            params.put("memberId", getUserInfo().getMember_id());
            // The File is sent as the multipart part. Here the keys are memberId and nickname,
            // unlike member_id and nick_name in the MemberApi request.
            params.put("filename", cropImgFile);
            params.put("nickname", nickName);
            params.put("sex", sex);
            params.put("dateName", birthDateName);
            RequestManager.getInstance().post(UPLOAD_URL, params, requestListener, UPLOAD_TIMEOUT);
        }
    }

    /**
     * Handles only the avatar upload; MemberApi replies arrive in response() instead.
     */
    private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
        @Override
        public void onSuccess(String response, String url, int statusCode) {
            dismissLoading();
            // The reply is read in two steps: the "ro" string is taken first, then flag and msg
            // are read from inside it. Only a flag of 1 counts as success.
            String result = JsonUtils.getString(response, RESULT_KEY);
            int flag = JsonUtils.getInt(result, FLAG_KEY);
            if (flag == 1) {// 更新成功
                LogUtils.error(TAG, "更新成功" + statusCode + "，" + response);
                Toast.makeText(activity, "头像上传成功", Toast.LENGTH_SHORT).show();
                String msg = JsonUtils.getString(result, MSG_KEY);// 获取用户信息
                // With an empty msg the success toast still appears, but the session is not
                // updated, avatarChanged stays true and the screen stays open.
                if (!TextUtils.isEmpty(msg)) {
                    UserSession.getInstance().userInfo = JsonUtils.fromJson(msg, UserInfoBean.class);
                    saveUserInfo();
                    avatarChanged = false;
                    activity.finish();
                    // The screen is closed and openMenuOnReturn is set on the shared session.
                    UserSession.getInstance().openMenuOnReturn = true;
                }
            } else {
                Toast.makeText(activity, "头像上传失败", Toast.LENGTH_SHORT).show();
                LogUtils.error(TAG, "头像上传失败" + statusCode + "，" + response);
            }
        }

        @Override
        public void onError(String response, String url, int statusCode) {
            // Network or server failure: the error is logged, the user sees a failure toast and
            // the indicator is cleared.
            LogUtils.error(TAG, "上传失败：" + statusCode + "，" + response);
            Toast.makeText(activity, "头像上传失败", Toast.LENGTH_SHORT).show();
            dismissLoading();
        }

        @Override
        public void onRequest() {
            // Only logs that the upload started; the indicator was already shown by uploadAvatar.
            LogUtils.error(TAG, "上传中...");
        }
    };
}
