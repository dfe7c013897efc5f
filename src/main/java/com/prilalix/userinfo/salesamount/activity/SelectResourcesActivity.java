/*
 * Shows the photo materials from a JSON result as one radio group per photo category. When the
 * user confirms, it turns the choices into a string of '0'/'1' flags and passes it to
 * SubmitDataActivity. readIntentData splits the resultJson extra into two sets. Single-choice
 * photos are grouped by category and drawn by bindData. The other photos, those not yet marked 成功,
 * have their sequence numbers flagged in advance. The flag array is sized by the 照片序号最大位数 value
 * and is static, so every instance of the activity shares it, and the 填写资料列表 entries are collected
 * into writeList and forwarded unchanged.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.userinfo.salesamount.model.BankCardInfo;
import com.prilalix.userinfo.salesamount.model.BankGroup;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择照片资料
 *
 */
@SuppressLint("NewApi")
public class SelectResourcesActivity extends BaseActivity implements OnClickListener {

    // 代理商代码
    private String agentNo = "";
    // 用户票据
    private String ticket = "";
    // 照片选中标记序列
    private String numberSequence = "";
    // 标记值
    private String currentMark = "";

    private Button navBackButton;
    private TextView titleView;
    private Button resourcesButton;

    private LinearLayout groupContainer;

    /**
     * Replaced by the parsed resultJson extra; it stays empty if that extra fails to parse as
     * JSON, and parseResultJson then finds none of its keys.
     */
    private JSONObject resultJson = new JSONObject();
    /**
     * Single-choice photos grouped by category; its size is the number of radio groups the user
     * must answer before submitting.
     */
    private List<BankGroup> photoGroups;

    // 照片资料
    private ArrayList<BankCardInfo> pendingPhotos = new ArrayList<BankCardInfo>();
    /**
     * Photos whose 选择类型 is 单选; null until parseResultJson sees 拍照资料列表, and emptied again by
     * groupByCategory.
     */
    private ArrayList<BankCardInfo> singleChoicePhotos;
    private ArrayList<String> singleChoiceNames;
    private ArrayList<String> writeList = new ArrayList<String>();

    // 照片最大位数
    private int maxPhotoCount = -1;
    // 照片选中标志
    private static char[] selectFlags;

    // 为单选组建立
    Hashtable<String, Integer> selectedIndexes;

    /**
     * Shows the up arrow without an icon and sets the title and the background drawable.
     */
    @SuppressLint("NewApi")
    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle("选择拍摄资料");
        actionBar.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.ationbar_bg));
    }

    /**
     * Groups photos by getAccountName, which holds the 照片类别 value, keeping the order in which each
     * category first appears; for [A1, B1, A2] it returns A:[A1, A2] then B:[B1]. The input list
     * is consumed and is empty afterwards, and a null list gives an empty result.
     */
    public List<BankGroup> groupByCategory(List<BankCardInfo> photos) {
        // 按照片类别分组
        ArrayList<BankGroup> groups = new ArrayList<BankGroup>();
        if (photos != null) {
            while (!photos.isEmpty()) {
                BankCardInfo item = photos.get(0);
                photos.remove(item);

                BankGroup group = new BankGroup();
                group.getItems().add(item);
                group.setGroupName(item.getAccountName());

                // j only advances when nothing was removed, because a removal shifts the next item
                // down into index j.
                for (int j = 0; j < photos.size(); /* NOP */) {

                    BankCardInfo subItem = photos.get(j);
                    if (subItem.getAccountName().equals(item.getAccountName())) {

                        group.getItems().add(subItem);
                        photos.remove(subItem);
                    } else {

                        j++;
                    }
                }

                groups.add(group);

            }
        }
        return groups;
    }

    /**
     * Returns -1 for null, empty or unparsable text, so callers treat -1 as no index; "abc" gives
     * -1 and "7" gives 7.
     */
    public int parseIntSafe(String value) {
        // 安全解析
        if (value == null || "".equals(value)) {
            return -1;
        }

        int parsedInt = -1;

        try {
            parsedInt = Integer.parseInt(value);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return parsedInt;
    }

    /**
     * Sets the flag for a 1-based photo number to '1', so number 3 sets selectFlags[2]. Values
     * below 1, such as the -1 from parseIntSafe, are ignored, and idx must not exceed the array
     * length.
     */
    public void markSelected(int idx) {
        // 标记已选择的下标
        if (idx < 1) {

            // 无效
            return;
        }

        if (selectFlags != null)
            selectFlags[idx - 1] = '1';
    }

    @Override
    public void initViews() {
        navBackButton = (Button) findViewById(R.id.Button_nav_back);
        navBackButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.TextView_nav_title);
        titleView.setText("选择拍摄资料");

        this.resourcesButton = (Button) findViewById(R.id.Button_resources);
        this.resourcesButton.setOnClickListener(this);

        this.groupContainer = (LinearLayout) findViewById(R.id.LinearLayout_radioGroup);
    }

    /**
     * Resets the flags and the selection map, then inflates one radio_item per group. Each gets
     * the group name as its title and one RadioButton per photo, with the photo name as text and
     * its 照片序号 as tag. The group name is the RadioGroup tag. groupContainer must already be set by
     * initViews.
     */
    @Override
    public void bindData() {

        // 生成选中标记位
        initSelectFlags();

        // A fresh map on each bind, so earlier selections no longer count toward the check in
        // onClick.
        selectedIndexes = new Hashtable<String, Integer>();

        // Clearing first keeps a repeated bind from stacking duplicate groups.
        this.groupContainer.removeAllViews();

        int size = this.photoGroups.size();
        for (int i = 0; i < size; i++) {

            BankGroup group = this.photoGroups.get(i);

            View groupItem = createGroupView();
            ((TextView) groupItem.findViewById(R.id.TextView_raidoGroupTitle))
                    .setText(group.getGroupName());

            RadioGroup radioGroup = (RadioGroup) groupItem
                    .findViewById(R.id.RadioGroup_resource);

            int groupItemSize = group.getItems().size();

            for (int j = 0; j < groupItemSize; j++) {

                BankCardInfo item = (BankCardInfo) group.getItems().get(j);

                RadioButton radioBtn = new RadioButton(this);
                // IDs are the index within the group, so the same IDs repeat in every group.
                radioBtn.setId(j);
                radioBtn.setText(item.getBranchName());
                radioBtn.setTextSize(12);
                radioBtn.setTextColor(getResources().getColor(R.color.xcs_text_content_color));
                radioBtn.setTag(item.getBankName());

                ImageView lineView = new ImageView(this);
                lineView.setBackgroundResource(R.drawable.line);

                radioGroup.addView(radioBtn);

                // A separator goes between buttons but not after the last one.
                if (j != group.getItems().size() - 1) {
                    radioGroup.addView(lineView);
                }
            }

            radioGroup.setTag(group.getGroupName());
            radioGroup
                    .setOnCheckedChangeListener(new ResourceCheckedListener(this));

            this.groupContainer.addView(groupItem);
        }
    }

    /**
     * Order matters: parseResultJson must fill singleChoicePhotos and pendingPhotos before
     * grouping, and bindData needs photoGroups.
     */
    @Override
    public void readIntentData() {
        this.agentNo = getIntent().getStringExtra("agentno");
        this.ticket = getIntent().getStringExtra("userticket");
        this.currentMark = getIntent().getStringExtra("currentMark");
        String jsonStr = getIntent().getStringExtra("resultJson");
        try {
            this.resultJson = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.parseResultJson();

        this.photoGroups = groupByCategory(singleChoicePhotos);
        bindData();
    }

    public View createGroupView() {

        return getLayoutInflater().inflate(R.layout.radio_item, null);
    }

    /**
     * Numbers, ticket, flag string, mark and writeList go to SubmitDataActivity; numberSequence
     * must be built first, as onClick does.
     */
    public void goToSubmit() {

        Intent intent = new Intent(SelectResourcesActivity.this,
                SubmitDataActivity.class);
        intent.putExtra("agentno", agentNo);
        intent.putExtra("userticket", this.ticket);
        intent.putExtra("numberSequence", this.numberSequence);
        intent.putExtra("currentMark", this.currentMark);
        intent.putStringArrayListExtra("writeList", this.writeList);
        startActivity(intent);
    }

    /**
     * Maps the photo fields onto BankCardInfo: 照片序号 to bankName, 照片名称 to branchName, 是否必拍 to
     * bankCode, 审核状态 to cardNo, 照片类别 to accountName, 选择类型 to bankType. A JSONException anywhere,
     * such as a missing field, stops parsing and keeps whatever was read before it.
     */
    public void parseResultJson() {

        try {

            if (resultJson.has("照片序号最大位数")) {

                this.maxPhotoCount = parseIntSafe(resultJson
                        .getString("照片序号最大位数"));
            }

            // The three lists are only re-created when this key is present; otherwise
            // singleChoicePhotos stays null.
            if (resultJson.has("拍照资料列表")) {

                pendingPhotos = new ArrayList<BankCardInfo>();
                singleChoicePhotos = new ArrayList<BankCardInfo>();
                singleChoiceNames = new ArrayList<String>();
                JSONArray datalist = new JSONArray();

                datalist = resultJson.getJSONArray("拍照资料列表");

                for (int i = 0; i < datalist.length(); i++) {
                    JSONObject jsonobj = datalist.getJSONObject(i);

                    BankCardInfo bankCardInfo = new BankCardInfo();
                    bankCardInfo.setBankName(jsonobj.getString("照片序号"));
                    bankCardInfo.setBranchName(jsonobj.getString("照片名称"));
                    bankCardInfo.setBankCode(jsonobj.getString("是否必拍"));
                    bankCardInfo.setCardNo(jsonobj.getString("审核状态"));
                    bankCardInfo.setAccountName(jsonobj.getString("照片类别"));
                    bankCardInfo.setBankType(jsonobj.getString("选择类型"));

                    if ("单选".equals(jsonobj.getString("选择类型"))) {

                        this.singleChoicePhotos.add(bankCardInfo);
                        this.singleChoiceNames
                                .add(jsonobj.getString("照片名称"));
                    } else {

                        // Photos that are not single choice are kept only when their audit status
                        // is not 成功; initSelectFlags flags these in advance.
                        if (!"成功".equals(bankCardInfo.getCardNo())) {

                            this.pendingPhotos.add(bankCardInfo);
                        }
                    }
                }
            }

            if (resultJson.has("填写资料列表")) {

                writeList = new ArrayList<String>();
                JSONArray datalist = new JSONArray();

                datalist = resultJson.getJSONArray("填写资料列表");

                for (int i = 0; i < datalist.length(); i++) {
                    JSONObject jsonobj = datalist.getJSONObject(i);
                    // Entries with no 资料类型 or an empty one are skipped.
                    if (jsonobj.has("资料类型")
                            && !"".equals(jsonobj.getString("资料类型"))) {
                        writeList.add(jsonobj.getString("资料类型"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the value stored for each answered group, which markSelected treats as a 1-based photo
     * number.
     */
    public void applySingleChoices() {

        Enumeration<String> keys = this.selectedIndexes.keys();
        while (keys.hasMoreElements()) {

            String key = keys.nextElement();
            int idx = this.selectedIndexes.get(key);
            markSelected(idx);
        }
    }

    /**
     * Builds a fresh array of '0' flags of length maxPhotoCount, then sets '1' for each pending
     * photo's 照片序号; with maxPhotoCount 5 and pending numbers "2" and "4" the flags read 01010.
     */
    public void initSelectFlags() {

        // A missing or non-positive maximum falls back to 30 slots, and the field keeps that value
        // for later calls.
        if (this.maxPhotoCount <= 0) {

            this.maxPhotoCount = 30;
        }

        this.selectFlags = new char[this.maxPhotoCount];

        for (int i = 0; i < this.selectFlags.length; i++) {

            this.selectFlags[i] = '0';
        }

        for (BankCardInfo item : this.pendingPhotos) {

            String idx = item.getBankName();

            markSelected(parseIntSafe(idx));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.Button_nav_back: {
                finish();
                break;
            }
            case R.id.Button_resources: {

                // Every group must have an entry in selectedIndexes before going on.
                if (selectedIndexes.size() < this.photoGroups.size()) {

                    showToast("请选择拍照资料");
                } else {

                    // Rebuilding the flags first drops marks from any earlier press, so only
                    // pending photos and the current choices end up flagged.
                    initSelectFlags();
                    applySingleChoices();

                    // For example, pending 2 and 4 plus a chosen 5 with 5 slots gives 01011.
                    this.numberSequence = new String(selectFlags);
                    goToSubmit();
                }
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_resources);

        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen the same way as the back button.
            case android.R.id.home:

                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are reported to the Umeng analytics agent for session tracking.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
