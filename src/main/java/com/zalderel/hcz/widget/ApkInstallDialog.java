/*
 * Shows one custom dialog in two modes chosen by whether a VersionUpdateBean was passed. With a
 * bean it announces a new version and offers to install an APK file that is already on disk;
 * without one it asks the user to confirm leaving the app. onCreate reads the bean once to set the
 * text, width and cancel rules, and stores the mode in hasVersion for onClick to act on, so the
 * bean and file must be given to the constructor before the dialog is shown.
 */
package com.zalderel.hcz.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.base.UserSession;
import com.zalderel.hcz.bean.VersionUpdateBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import app.common.AppUtils;

import java.io.File;

public class ApkInstallDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView msgView;
    private Button leftButton;
    private Button rightButton;
    private View divider;
    /**
     * Set only by the three-argument constructor. The install intent points at it, and exit mode
     * never reads it, so it stays null there.
     */
    private File apkFile;
    public static final String URL_KEY = "url_key";
    private LinearLayout contentLayout;
    private LinearLayout msgLayout;
    private Activity activity;
    /**
     * Set once in onCreate from whether versionBean is null. onClick then uses it to pick between
     * install and exit.
     */
    private boolean hasVersion = false;
    private boolean cancelOnTouchOutside = false;
    private VersionUpdateBean versionBean;

    public ApkInstallDialog(Activity context) {
        super(context);
        this.activity = context;
        this.versionBean = null;
    }

    public ApkInstallDialog(Activity context, VersionUpdateBean versionBean, File apkFile) {
        super(context);
        this.activity = context;
        this.versionBean = versionBean;
        this.apkFile = apkFile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which fixes the window features. It removes the platform
        // title bar so only the layout's own title view shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_customer);
        contentLayout = (LinearLayout) findViewById(R.id.ll_dialog_cust);
        titleView = (TextView) findViewById(R.id.tv_title_dialog);
        msgLayout = (LinearLayout) findViewById(R.id.ll_msg_dia_cust);
        msgView = (TextView) findViewById(R.id.tv_msg_dia_cust);
        leftButton = (Button) findViewById(R.id.bt_left_dialog);
        rightButton = (Button) findViewById(R.id.bt_right_dialog);
        divider = findViewById(R.id.v_divider);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftButton.setText(activity.getString(R.string.cancel));
        hasVersion = versionBean != null;

        if (hasVersion) {
            // Only the exact string "1" counts as a forced update. The cancel button and its
            // divider are hidden, so the install button is the only button left.
            if (versionBean.getType().equals("1")) {
                // 强制更新
                cancelOnTouchOutside = false;
                leftButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);

            } else {
                // 普通升级
                cancelOnTouchOutside = true;
                leftButton.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }

            // The dialog is four fifths of the screen wide and as tall as its content; for
            // example, a 1080 px screen gives 864 px.
            int width = (int) (AppUtils.getScreenWidth(activity) * 4.0 / 5.0);
            LayoutParams layoutParams = new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
            contentLayout.setLayoutParams(layoutParams);
            LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(activity, 40.0F));
            titleView.setText("发现新版本（V" + versionBean.getVersionName() + "）");
            titleView.setLayoutParams(titleParams);
            rightButton.setText(activity.getString(R.string.bt_update));
            // Release notes arrive as one string with ';' between items and are shown one per
            // line; "Faster;Fixes" becomes "Faster\nFixes". String.split drops trailing empty
            // pieces, so a final ';' adds no blank line.
            String lines[] = versionBean.getMessage().split(";");
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < lines.length; i++) {
                buffer.append(lines[i]);
                if (i < lines.length - 1) {
                    buffer.append("\n");
                }
            }
            msgView.setText(buffer.toString());
            // The back key never closes the update dialog. A touch outside closes it only for a
            // normal update.
            setCancelable(false);
            setCanceledOnTouchOutside(cancelOnTouchOutside);
        } else {
            // 退出
            int width = (int) (AppUtils.getScreenWidth(activity) * 9.0 / 10.0);
            LayoutParams layoutParams = new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
            contentLayout.setLayoutParams(layoutParams);
            rightButton.setText(activity.getString(R.string.exit));
            msgView.setText(activity.getString(R.string.text_confirm_exit));
            msgLayout.setGravity(Gravity.CENTER);
        }

        LayoutParams msgParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        msgLayout.setLayoutParams(msgParams);
    }

    @Override
    public void onClick(View v) {

        NBSEventTrace.onClickEvent(v);

        switch (v.getId()) {
            case R.id.bt_left_dialog:
                dismiss();
                break;
            case R.id.bt_right_dialog:
                if (hasVersion) {
                    // Hands the stored APK to whatever handles the package-archive MIME type.
                    // NEW_TASK lets that screen start in its own task, then this dialog closes.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.fromFile(apkFile),
                            "application/vnd.android.package-archive");
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                    dismiss();
                } else {
                    // Exit mode ends the session first and then finishes the host activity.
                    UserSession.getInstance().logout();
                    activity.finish();
                }

                break;
        }
    }
}
