/*
 * Form for creating or editing a shipping address. onCreate fills the widgets from intent extras
 * and picks the mode: a cellphone extra means edit, and no cellphone means a new address. Save
 * copies the widgets into fields, validateForm checks them, buildParams turns them into request
 * parameters, and addAddress or editAddress sends them through AddressApi with this activity as
 * callback. onSelected from the region picker supplies the area id string, and response either
 * hands the saved address back to ConfirmOrderAct or opens the address list.
 */
package com.zalderel.hcz.activity;

import app.api.AddressApi;

import app.common.AppUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.base.UserSession;
import com.zalderel.hcz.bean.AddressBean;
import com.zalderel.hcz.bean.DestDialogBean;
import com.zalderel.hcz.widget.DestPickerDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.LinkedHashMap;
import java.util.List;

public class EditAddressAct extends BaseAct implements View.OnClickListener, DestPickerDialog.OnDestSelectedListener {

    public static final String NAME_EXTRA = "name";

    public static final String CELLPHONE_EXTRA = "cellphone";

    public static final String ADDR_ID_EXTRA = "addr_id";

    public static final String AREA_EXTRA = "area";

    public static final String LANDLINE_EXTRA = "landline";

    public static final String LOCATION_EXTRA = "location";

    public static final String ADDRESS_EXTRA = "address";

    public static final String IS_DEFAULT_EXTRA = "is_default";

    public static final String PVC_ID_EXTRA = "pvcId";

    public static final String LOCAL_ID_EXTRA = "localId";

    public static final String COUNTRY_ID_EXTRA = "countryId ";

    private EditText nameEdit;

    private EditText cellphoneEdit;

    private EditText landlineEdit;

    private Button locationButton;

    private EditText detailEdit;

    private CheckBox defaultCheckBox;

    private Button saveButton;

    private ImageButton backButton;

    private TextView titleView;

    private String name;

    private String cellphone;

    private String landline;

    /**
     * Province, city and district ids joined by commas. It starts from the AREA_EXTRA value and is
     * replaced by onSelected; for example, ids 1, 2 and 3 give "1,2,3".
     */
    private String area;

    private String address;

    private String addrId;

    /**
     * "1" when the default checkbox is ticked, otherwise "0"; sent as def_addr.
     */
    private String defaultFlag;

    /**
     * True when no cellphone extra arrived; on save it decides between addAddress and editAddress.
     */
    private boolean isNewAddress;

    /**
     * Passed on to AddressAct as "from" after a successful save.
     */
    private boolean fromFlag;// 判断是否直接进入地址管理页面

    /**
     * Compared with sourceActivity in response to choose where the saved address goes.
     */
    private String activityFlag;// 判断来自哪个页面

    private String sourceActivity = "ConfirmOrderAct";

    private AddressApi addressApi;

    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_edti_act);

        // 初始化界面控件
        nameEdit = (EditText) findViewById(R.id.et_username_ed_add);
        cellphoneEdit = (EditText) findViewById(R.id.et_cellphone_ed_add);
        landlineEdit = (EditText) findViewById(R.id.et_landline_ed_add);
        locationButton = (Button) findViewById(R.id.bt_location_ed_add);
        detailEdit = (EditText) findViewById(R.id.et_location_detail_ed_add);
        defaultCheckBox = (CheckBox) findViewById(R.id.cb_set_default_ed_add);
        titleView = (TextView) findViewById(R.id.tv_title_edti_add);
        saveButton = (Button) findViewById(R.id.bt_save_ed_add);
        backButton = (ImageButton) findViewById(R.id.ib_back_edi_add);

        Intent intent = getIntent();

        // These locals only prefill the widgets. The fields with the same names are read from the
        // widgets when saving.
        String name = intent.getStringExtra(NAME_EXTRA);
        String cellphone = intent.getStringExtra(CELLPHONE_EXTRA);
        String landline = intent.getStringExtra(LANDLINE_EXTRA);
        String location = intent.getStringExtra(LOCATION_EXTRA);
        String address = intent.getStringExtra(ADDRESS_EXTRA);
        // Kept in the field because validateForm requires it, while the location button holds only
        // the region's display text.
        area = intent.getStringExtra(AREA_EXTRA);
        addrId = intent.getStringExtra(ADDR_ID_EXTRA);// 传递的地址id

        if (!TextUtils.isEmpty(name))
        {
            nameEdit.setText(name);
        }

        // A cellphone marks an existing address: the title switches to edit, and saving updates
        // the record instead of adding one.
        if (!TextUtils.isEmpty(cellphone))
        {
            cellphoneEdit.setText(cellphone);
            titleView.setText(getString(R.string.edit_address));
            isNewAddress = false;
        } else
        {
            titleView.setText(getString(R.string.create_new_addr));
            isNewAddress = true;
        }

        // A new address starts with the default box ticked; an existing one is ticked only if its
        // is_default extra equals "1".
        boolean isDefault = isNewAddress ? true : TextUtils.equals(intent.getStringExtra(IS_DEFAULT_EXTRA), "1");

        if (!TextUtils.isEmpty(landline))
        {
            landlineEdit.setText(landline);
        }

        if (!TextUtils.isEmpty(location))
        {
            locationButton.setText(location);
        }

        if (!TextUtils.isEmpty(address))
        {
            detailEdit.setText(address);
        }
        defaultCheckBox.setChecked(isDefault);

        // 监听设置
        locationButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        fromFlag = getIntent().getBooleanExtra("from", false);
        setupActivity(true);

        activityFlag = getIntent().getStringExtra("activityFlag");
    }

    @Override
    protected void onResume() {
        super.onResume();
        addressApi = new AddressApi();
    }

    @Override
    public void response(ResponseMessage msg) {
        dismissLoading();
        if ("add_address".equals(msg.action) || "edit_address".equals(msg.action))
        {
            if ("1".equals(msg.getCode()))
            {

                // When opened from the order confirmation screen, the first address in the reply
                // is written into ConfirmOrderAct's static fields and the session's selected
                // address id, and then this screen closes. It closes only when the list has an
                // entry.
                if (sourceActivity.equals(activityFlag))
                {
                    @SuppressWarnings("unchecked")
                    List<AddressBean> list = (List<AddressBean>) msg.getData();

                    if (null != list && list.size() > 0)
                    {
                        AddressBean address = list.get(0);
                        ConfirmOrderAct.consigneeInfo = address.getName() + " " + address.getMobile();
                        String[] addr = address.getAreaNames();
                        String areaText = "";
                        // Joins the region names with no separator; for example, "A省", "B市", "C区"
                        // and the detail "D路" give "A省B市C区D路".
                        for (int i = 0; i < address.getAreaNames().length; i++)
                        {
                            areaText = areaText + addr[i].toString();
                        }

                        ConfirmOrderAct.fullAddress = areaText + address.getAddr();

                        // Reads indices 0, 1 and 2 as the province, city and country ids, so the
                        // reply must carry at least three.
                        ConfirmOrderAct.provinceId = address.getAreaBk_ids().get(0);

                        ConfirmOrderAct.cityId = address.getAreaBk_ids().get(1);

                        ConfirmOrderAct.countryId = address.getAreaBk_ids().get(2);

                        UserSession.getInstance().selectedAddressId = address.getAddr_id();

                        finish();
                    }

                } else
                {
                    // From any other screen, the address list opens with the original "from" flag
                    // and this screen closes.
                    Intent intent = new Intent(this, AddressAct.class);
                    intent.putExtra("from", fromFlag);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId())
        {
            case R.id.ib_back_edi_add:
                finish();
                break;
            case R.id.bt_location_ed_add:
                locationButton.setFocusable(false);
                DestPickerDialog destPicker = new DestPickerDialog(this, this);
                destPicker.show();
                break;
            case R.id.bt_save_ed_add:
                // The fields are refreshed from the widgets on each save attempt, so validation
                // and the request see the current input.
                name = nameEdit.getText().toString().trim();
                cellphone = cellphoneEdit.getText().toString().trim();
                landline = landlineEdit.getText().toString().trim();
                address = detailEdit.getText().toString().trim();
                defaultFlag = defaultCheckBox.isChecked() ? "1" : "0";

                if (validateForm())
                {
                    if (isNewAddress)
                    {
                        addAddress();
                    } else
                    {
                        editAddress();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives only touches that no view consumed, so tapping blank space hides
        // the soft keyboard.
        if (getCurrentFocus() != null)
        {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 校验地址编辑信息是否完整
     */
    public boolean validateForm() {
        // Checks run in order and only the first failure is toasted: name, cellphone, region,
        // detail address, then cellphone length. For example, "1380000000" has 10 characters, so
        // it passes the empty check and fails on length. The landline is optional.
        boolean result = false;
        // 验证用户名
        if (TextUtils.isEmpty(name))
        {
            Toast.makeText(this, "请填写收货人姓名", Toast.LENGTH_SHORT).show();
        }
        // 验证手机号
        else if (TextUtils.isEmpty(cellphone))
        {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }
        // 验证地点集合
        else if (TextUtils.isEmpty(area))
        {
            Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
        }
        // 验证详细地点
        else if (TextUtils.isEmpty(address))
        {
            Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
        }
        // 验证手机号
        else if (cellphone.length() != 11)
        {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else
        {// 验证通过
            result = true;
        }
        return result;
    }

    /**
     * 判断手机号是否不合法
     */
    public static boolean isInvalidPhone(String cellphone) {
        // Matches 1, then 3, 5 or 8, then nine more digits, for eleven digits in total; returns
        // true when the text does not match.
        String telRegex = "[1][358]\\d{9}";
        return !cellphone.matches(telRegex);
    }

    /**
     * 增加一条新的地址信息
     */
    public void addAddress() {
        // The loading indicator is shown before buildParams runs. When no user is signed in,
        // buildParams has already sent the user to login and finished this screen, so no request
        // is made.
        showLoading();
        LinkedHashMap<String, String> params = buildParams();
        if (params == null)
        {
            return;
        }
        requestTags.add("add_address");
        AddressApi.setCallback(this);
        AddressApi.saveAddress(params, "add_address");
    }

    /**
     * 修改地址信息
     */
    public void editAddress() {
        showLoading();
        LinkedHashMap<String, String> params = buildParams();
        if (params == null)
        {
            return;
        }
        // Uses the same parameters as a new address, plus the id received in ADDR_ID_EXTRA to name
        // the record being updated.
        params.put("addr_id", addrId);// 编辑地址时，增加地址ID维度的参数
        requestTags.add("edit_address");
        AddressApi.setCallback(this);
        AddressApi.updateAddress(params, "edit_address");
    }

    /**
     * 请求参数集合
     */
    private LinkedHashMap<String, String> buildParams() {
        // Returns null when no user session exists, after starting login and finishing this
        // activity, so callers must check for null.
        LinkedHashMap<String, String> params = null;
        if (getUserInfo() == null)
        {
            AppUtils.startLoginActivity(this);
            this.finish();
        } else
        {
            // LinkedHashMap keeps the keys in insertion order.
            params = new LinkedHashMap<String, String>();
            params.put("member_id", getUserInfo().getMember_id());
            params.put("name", name);
            params.put("area", area);
            params.put("addr", address);
            params.put("tel", landline);
            params.put("mobile", cellphone);
            params.put("def_addr", defaultFlag);
        }
        return params;
    }

    /**
     * 地区选择回调
     */
    @Override
    public void onSelected(DestDialogBean dest) {
        // The button shows the province, city and district names run together, while area keeps
        // their ids for the request.
        locationButton.setText(new StringBuilder().append(dest.getProName()).append(dest.getCityName())
                .append(dest.getDistName()).toString());
        area = dest.getProId() + "," + dest.getCityId() + "," + dest.getDistId();
        System.out.println(area);
    }
}
