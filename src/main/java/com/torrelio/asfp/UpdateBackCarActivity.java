/*
 * Drives the screen for creating or editing a return-trip car listing, and for closing,
 * republishing or deleting an existing one. onCreate loads the common-phrase list from base data.
 * If the intent carries a "publish_again" source object, it fills the fields from it and picks
 * buttons by the object's status. The city pickers, the date picker, the phrase popup and the
 * car-selection result all write into shared fields (region codes, place names, returnBackDate,
 * commonPhrase) and into infoContent, whose four segments are joined into the remarks box. The
 * button handlers check the input, then send a POST or GET through DownData; success bodies go to
 * handler, which parses them with Gson and finishes the activity when the code is 0. One shared
 * load dialog is shown while a request runs, and pressing back on it cancels requestHandle when
 * one is set.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.torrelio.asfp.adapter.PhraselistAdapter;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.DateUtils;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.ReadOrWriteData;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.util.down.DownData.onDownListener;
import com.torrelio.asfp.view.CityPopupWindow;
import com.torrelio.asfp.view.CityPopupWindow.BackCity;
import com.torrelio.asfp.view.CityPopupWindow.onBackCityListener;
import com.torrelio.asfp.vo.BackCars;
import com.torrelio.asfp.vo.BackCars.source;
import com.torrelio.asfp.vo.BackVo;
import com.torrelio.asfp.vo.BaseData;
import com.torrelio.asfp.vo.BaseData.WholeInfo;
import com.torrelio.asfp.vo.CanPublishCar;
import com.torrelio.asfp.vo.ResgiterVO;
import com.pickerview.TimePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps all form state in instance fields, because the anonymous listeners and popup callbacks
 * read and write them after onCreate has returned; the submit handlers read these fields rather
 * than the views, except for remarks, contact and phone.
 */
public class UpdateBackCarActivity extends Activity implements OnClickListener {
    RelativeLayout start_rel, end_rel, rq_rel, backcar_Phrase,options_delete;
    Button btn_release, btn_close,btn_aglien;
    TextView tv_backcar_start, tv_backcar_end, tv_backcar_rq,
            tv_backcar_Phrase, tv_backcar_no;
    private LoadDialog loadDialog;
    private static int START_YEAR = 2000, END_YEAR = 2100;
    EditText addbackcar_mark, option_persion,options_phone;
    LinearLayout addbackcar_back;
    StringBuffer sb = new StringBuffer();
    /**
     * Only the close request stores its handle here; showLoadDialog's back-key listener cancels it
     * when it is non-null.
     */
    private RequestHandle requestHandle;
    /**
     * Created anew on each showPhrase call; the item-click listener dismisses it through this
     * field, so it always refers to the popup most recently shown.
     */
    private PopupWindow pop;
    /**
     * Filled by getcommonPhrasesCar before anything else reads it; entries supply valCode (sent to
     * the server) and valName (shown to the user).
     */
    private List<BaseData.WholeInfo> commonPhrasesCar;
    /**
     * Phrase code sent as "commonPhrase": "1" by default, replaced by the published object's value
     * (or "" when that is null or empty), and by the code of any item picked in the phrase popup.
     */
    private String commonPhrase;
    private String carId;
    /**
     * Null when creating a new listing and non-null when editing. The status it carries decides
     * which buttons show, and whether close and republish do anything.
     */
    private BackCars.source publish;
    /**
     * Three-level region codes for origin and destination, taken from CityPopupWindow's
     * cityCode1..3 and sent unchanged in the publish map; the third level is stored as "" when the
     * picker returns none.
     */
    private String fromPCode, fromCCode, fromTCode, toPCode, toCCode, toTCode;
    /**
     * Passed to the city popup as the current selection so it can open on the saved region;
     * re-synced with the code fields after every pick.
     */
    private CityPopupWindow.BackCity fromBackCity = new CityPopupWindow.BackCity();
    private CityPopupWindow.BackCity toBackCity = new CityPopupWindow.BackCity();
    /**
     * Date as "yyyy-MM-dd", from the published object or the date picker; both submit paths
     * require it to be non-empty and to pass DateUtils.isReturnDate.
     */
    private String returnBackDate;
    private String linkman, linkMobile1;
    private String fromPlace, toPlace, publishId, carSourceId ;
    private String status;
    private PopupWindow pops;
    /**
     * Remarks segments: [0] origin place, [1] "-->" plus destination, [2] a sentence built from
     * car length and type, [3] the phrase sentence. Whenever one segment changes, the remarks box
     * is overwritten with all four joined and followed by "。". For example "A-B" + "-->C-D" +
     * "，有9米的X，回程，求货" + "" gives "A-B-->C-D，有9米的X，回程，求货。".
     */
    String[] infoContent = { "", "", "", "" };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initview, because initview looks up every view by id in
        // it.
        setContentView(R.layout.activity_update_baxkcar);
        LocationApplication application = (LocationApplication) this
                .getApplication();
        application.addActivity(this);
        initview();
        // Must run before the first-entry lookup below and before the phrase scan, because both
        // read commonPhrasesCar.
        getcommonPhrasesCar();
        // Defaults are the first entry's label and the literal code "1". Both are replaced below
        // when a published object carries a phrase.
        tv_backcar_Phrase.setText(commonPhrasesCar.get(0).getValName());
        commonPhrase = "1";
        // getSerializableExtra returns null when the intent has no such extra, which keeps the
        // screen in create mode.
        publish = (source) this.getIntent()
                .getSerializableExtra("publish_again");
        if (publish != null) {
            // Status "3" shows release and close; any other status hides both and shows only the
            // republish button.
            if (publish.getStatus().equals("3")) {
                
                btn_aglien.setVisibility(View.GONE);
                btn_release.setVisibility(View.VISIBLE);
                btn_close.setVisibility(View.VISIBLE);
            } else {
                btn_aglien.setVisibility(View.VISIBLE);
                btn_release.setVisibility(View.GONE);
                btn_close.setVisibility(View.GONE);
            }
            fromPlace = publish.getFromPlace();
            // Turns null or the literal text "null" into "" so that neither text appears in the
            // view or in infoContent.
            fromPlace = isNull(fromPlace);
            tv_backcar_start.setText(fromPlace);
            infoContent[0] = fromPlace;
            toPlace = publish.getToPlace();
            toPlace = isNull(toPlace);
            tv_backcar_end.setText(toPlace);
            infoContent[1] = "-->"+toPlace;
            String carLength = publish.getCarLength();
            carLength = isNull(carLength);
            String carType = publish.getCarTypeName();
            carType = isNull(carType);
            // Segment [2] is rebuilt the same way in onActivityResult when another car is chosen.
            infoContent[2] = "，有" + carLength + "米的" + carType
                    + "，回程，求货";
            returnBackDate = publish.getReturnBackDate();
            returnBackDate = isNull(returnBackDate);
            tv_backcar_rq.setText(returnBackDate);
            String carNo = publish.getCarNo();
            carNo = isNull(carNo);
            tv_backcar_no.setText(carNo);
            carId = publish.getCarId();
            commonPhrase = publish.getCommonPhrase();
            // Linear scan for the entry whose valCode equals the saved code. Only a match sets the
            // label and segment [3]. With no match the label keeps the first entry's name and
            // segment [3] stays "".
            if (commonPhrase != null && !"".equals(commonPhrase))
                for (int i = 0; i < commonPhrasesCar.size(); i++) {

                    if (commonPhrase != null
                            && commonPhrase.equals(commonPhrasesCar.get(i)
                                    .getValCode())) {
                        tv_backcar_Phrase.setText(commonPhrasesCar.get(i)
                                .getValName());
                        infoContent[3] = "，"+ commonPhrasesCar.get(i)
                                .getValName()+"。";
                    }
                }
            else {
                commonPhrase = "";
            }
            // The remarks box shows the saved text as it is. The infoContent segments overwrite it
            // only after a later picker change.
            String InfoContent = publish.getInfoContent();
            InfoContent = isNull(InfoContent);
            addbackcar_mark.setText(InfoContent);
            carSourceId = publish.getCarSourceId();
            publishId = publish.getPublishId();
            fromPCode = publish.getFromPCode();
            fromCCode = publish.getFromCCode();
            fromTCode = publish.getFromTCode();
            toPCode = publish.getToPCode();
            toCCode = publish.getToCCode();
            toTCode = publish.getToTCode();
            linkman = publish.getLinkMan();
            option_persion.setText(linkman);
            linkMobile1 = publish.getLinkMobile();
            options_phone.setText(linkMobile1);
            // Status is copied here but the button handlers read publish.getStatus() directly.
            status =publish.getStatus();
            // Seeds the BackCity holders so the city popups open on the saved regions.
            fromBackCity.setCityCode1(fromPCode);
            fromBackCity.setCityCode2(fromCCode);
            fromBackCity.setCityCode3(fromTCode);
            toBackCity.setCityCode1(toPCode);
            toBackCity.setCityCode2(toCCode);
            toBackCity.setCityCode3(toTCode);
        }

        // Listeners are registered in both modes; create-versus-edit checks happen inside onClick.
        start_rel.setOnClickListener(this);
        end_rel.setOnClickListener(this);
        rq_rel.setOnClickListener(this);
        backcar_Phrase.setOnClickListener(this);
        btn_release.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        addbackcar_back.setOnClickListener(this);
        options_delete.setOnClickListener(this);
        btn_aglien.setOnClickListener(this);
    }

    /**
     * Example: null gives "", "null" gives "", and "Q" gives "Q".
     */
    private String isNull(String value) {
        return value == null || "null".equals(value) ? "" : value;
    }

    /**
     * Looks up every view used elsewhere in the class; it must run before any handler or prefill
     * step touches these fields.
     */
    private void initview() {
        start_rel = (RelativeLayout) findViewById(R.id.backcar_start);
        end_rel = (RelativeLayout) findViewById(R.id.backcar_end);
        rq_rel = (RelativeLayout) findViewById(R.id.backcar_rq);
        backcar_Phrase = (RelativeLayout) findViewById(R.id.backcar_Phrase);
        btn_release = (Button) findViewById(R.id.backcar_button1);
        btn_close = (Button) findViewById(R.id.backcar_button2);
        btn_aglien = (Button) findViewById(R.id.backcar_button3);
        addbackcar_back = (LinearLayout) findViewById(R.id.addbackcar_back);
        options_delete = (RelativeLayout) findViewById(R.id.options_delete);
        tv_backcar_start = (TextView) findViewById(R.id.tv_backcar_start);
        tv_backcar_end = (TextView) findViewById(R.id.tv_backcar_end);
        tv_backcar_rq = (TextView) findViewById(R.id.tv_backcar_rq);
        tv_backcar_no = (TextView) findViewById(R.id.tv_backcar_no);
        tv_backcar_Phrase = (TextView) findViewById(R.id.tv_backcar_Phrase);
        addbackcar_mark = (EditText) findViewById(R.id.addbackcar_mark);
        option_persion = (EditText) findViewById(R.id.option_persion);
        options_phone = (EditText) findViewById(R.id.options_phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.addbackcar_back:
            finish();
            break;
        case R.id.backcar_start:
            opencity(tv_backcar_start, true);
            break;
        case R.id.backcar_end:
            opencity(tv_backcar_end, false);
            break;
        case R.id.backcar_rq:
            showDateTimePicker();
            break;
        case R.id.backcar_Phrase:
            showPhrase();
            break;

        // Release: checks run in order: contact non-empty, phone non-empty, date non-empty, phone
        // exactly 11 characters, date accepted by DateUtils.isReturnDate, network available. The
        // first failing check shows a toast and stops. For example, a 10-character phone passes
        // the empty checks and then fails the length check.
        case R.id.backcar_button1:
            linkman = option_persion.getText().toString();
            linkMobile1 = options_phone.getText().toString();
            if (linkman != null && !"".equals(linkman)) {
                if (linkMobile1 != null && !"".equals(linkMobile1)) {
                    if (returnBackDate != null && !"".equals(returnBackDate)) {
                        if (linkMobile1.length() != 11) {
                            Toast.makeText(this, "联系电话输入错误", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        if (DateUtils.isReturnDate(returnBackDate)) {
                            if (NetWorkUtils.isAvailable(this)) {
                                showLoadDialog();
                                Map<String, String> map = new HashMap<String, String>();
                                // In edit mode the existing carSourceId and publishId go in so the
                                // server can treat the request as an update; a new listing sends
                                // both as "".
                                if (publish != null) {
                                    //更新情况下，需传下列参数
                                    map.put("carSourceId", carSourceId);
                                    map.put("publishId", publishId);
                                } else {
                                    //发布情况下，需传空
                                    map.put("carSourceId", "");
                                    map.put("publishId", "");
                                }
                                // userId and loginUserName come from the "userinfo" preferences;
                                // both are "" when not stored.
                                map.put("userId", getuserID());
                                map.put("fromPlace", fromPlace);
                                map.put("toPlace", toPlace);
                                map.put("fromPCode", fromPCode);
                                map.put("fromCCode", fromCCode);
                                map.put("fromTCode", fromTCode);
                                map.put("toPCode", toPCode);
                                map.put("toCCode", toCCode);
                                map.put("toTCode", toTCode);
                                map.put("carId", carId);
                                // sourceType "02" and status "3" are constant in both publish
                                // paths.
                                map.put("sourceType", "02");
                                map.put("returnBackDate", returnBackDate);
                                map.put("commonPhrase", commonPhrase);
                                // Remarks, contact and phone are read from the edit boxes at send
                                // time, so typing after a picker change is kept.
                                map.put("infoContent",
                                        addbackcar_mark.getText().toString());
                                map.put("linkman",
                                        option_persion.getText().toString());
                                map.put("linkMobile1",
                                        options_phone.getText().toString());
                                map.put("linkQq", "");
                                map.put("loginUserName", getusername());
                                map.put("status", "3");
                                // On success the callback passes the body to handler as what 1,
                                // then closes the load dialog. On failure it closes the dialog and
                                // shows the returned text unless it is "".
                                DownData.instance()
                                        .downDataPost(
                                                "http://api.freight.example:9090/app-server/carsource/publishCarSource.do",
                                                map,
                                                new DownData.onDownListener() {

                                                    @Override
                                                    public void getValue(
                                                            boolean isSuccess,
                                                            String value) {
                                                        if (isSuccess) {
                                                            Message msg = handler
                                                                    .obtainMessage(
                                                                            1,
                                                                            value);
                                                            handler.sendMessage(msg);
                                                            closeLoadDialog();
                                                        } else {
                                                            closeLoadDialog();
                                                            if (!"".equals(value)) {
                                                                Toast.makeText(
                                                                        UpdateBackCarActivity.this,
                                                                        value + "",
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                            }
                                                        }
                                                    }
                                                });
                            } else {
                                Toast.makeText(this, "网络连接异常",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "回程时间应在当前时间之后",
                                    Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        Toast.makeText(this, "回程时间不能为空", Toast.LENGTH_SHORT)
                                .show();

                    }
                } else {
                    Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT)
                            .show();

                }
            } else {
                Toast.makeText(this, "联系人不能为空", Toast.LENGTH_SHORT).show();
            }
            break;
        // Deleting needs a published object, because deleteOption reads its publishId; in create
        // mode only a toast is shown.
        case R.id.options_delete:
            if (publish != null) {
                showDialog("确认删除该条回程车吗？");
            } else {
                Toast.makeText(this, "该信息还未发布", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.backcar_button2:

            // Close works only in edit mode with status "3". With any other status the click does
            // nothing, and in create mode a toast is shown.
            if (publish != null) {
                if (publish.getStatus().equals("3")) {
                    if (NetWorkUtils.isAvailable(this)) {
                        showLoadDialog();
                        // A GET that carries publishId and the login name from
                        // NetWorkUtils.getusername, with an empty accessToken.
                        String url = "http://api.freight.example:9090/app-server/carsource/closeBackCar.do?publishId="
                                + publishId + "&loginUserName="
                                + NetWorkUtils.getusername(this)
                                + "&accessToken=";
                        // The handle is stored so that pressing back on the load dialog can cancel
                        // this request; a success body goes to handler as what 2.
                        requestHandle = DownData.instance().downDataGet(url,
                                new onDownListener() {

                                    @Override
                                    public void getValue(boolean isSuccess,
                                            String value) {
                                        if (isSuccess) {
                                            Message msg = handler
                                                    .obtainMessage(2, value);
                                            handler.sendMessage(msg);
                                            closeLoadDialog();
                                        } else {
                                            if (!"".equals(value)) {
                                                Toast.makeText(
                                                        UpdateBackCarActivity.this,
                                                        value + "",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                            closeLoadDialog();
                                        }

                                    }
                                });

                    } else {
                        Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, "该信息还未发布，无法关闭", Toast.LENGTH_SHORT).show();
            }
            break;
        // Republish works only in edit mode with status "4". Its checks match release, except that
        // contact and phone share one check and toast. It always sends the existing carSourceId
        // and publishId, with status "3".
        case R.id.backcar_button3:
            if (publish != null) {
                if (publish.getStatus().equals("4")) {
                    linkman = option_persion.getText().toString();
                    linkMobile1 = options_phone.getText().toString();
                    if (linkman != null && !"".equals(linkman)
                            && linkMobile1 != null
                            && !"".equals(linkMobile1)) {
                        if (returnBackDate != null
                                && !"".equals(returnBackDate)) {
                            if (linkMobile1.length() != 11) {
                                Toast.makeText(this, "联系电话输入错误",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (DateUtils
                                    .isReturnDate(returnBackDate)) {
                                if (NetWorkUtils.isAvailable(this)) {
                                    showLoadDialog();
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("carSourceId",
                                            carSourceId);
                                    map.put("publishId", publishId);
                                    map.put("userId", getuserID());
                                    map.put("fromPlace", fromPlace);
                                    map.put("toPlace", toPlace);
                                    map.put("fromPCode", fromPCode);
                                    map.put("fromCCode", fromCCode);
                                    map.put("fromTCode", fromTCode);
                                    map.put("toPCode", toPCode);
                                    map.put("toCCode", toCCode);
                                    map.put("toTCode", toTCode);
                                    map.put("carId", carId);
                                    map.put("sourceType", "02");
                                    map.put("returnBackDate",
                                            returnBackDate);
                                    map.put("commonPhrase",
                                            commonPhrase);
                                    map.put("infoContent",
                                            addbackcar_mark
                                                    .getText()
                                                    .toString());
                                    map.put("linkman",
                                            option_persion
                                                    .getText()
                                                    .toString());
                                    map.put("linkMobile1",
                                            options_phone
                                                    .getText()
                                                    .toString());
                                    map.put("linkQq", "");
                                    map.put("loginUserName",
                                            getusername());
                                    map.put("status", "3");
                                    // Same response handling as release: what 1 to handler on
                                    // success, otherwise close the dialog and show any non-empty
                                    // text.
                                    DownData.instance()
                                            .downDataPost(
                                                    "http://api.freight.example:9090/app-server/carsource/publishCarSource.do",
                                                    map,
                                                    new onDownListener() {

                                                        @Override
                                                        public void getValue(
                                                                boolean isSuccess,
                                                                String value) {
                                                            if (isSuccess) {
                                                                Message msg = handler
                                                                        .obtainMessage(
                                                                                1,
                                                                                value);
                                                                handler.sendMessage(msg);
                                                                closeLoadDialog();
                                                            } else {
                                                                closeLoadDialog();
                                                                if (!"".equals(value)) {
                                                                    Toast.makeText(
                                                                            UpdateBackCarActivity.this,
                                                                            value
                                                                                    + "",
                                                                            Toast.LENGTH_SHORT)
                                                                            .show();
                                                                }
                                                            }
                                                        }
                                                    });
                                } else {
                                    Toast.makeText(
                                            this,
                                            "网络连接异常",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } else {
                                Toast.makeText(this,
                                        "回程时间应在当前时间之后",
                                        Toast.LENGTH_SHORT).show();

                            }

                        } else {
                            Toast.makeText(this, "回程时间不能为空",
                                    Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(this,
                                "联系人，联系电话不能为空",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, "该信息还未发布，无法关闭",
                        Toast.LENGTH_SHORT).show();

            }
            break;

        default:
            break;
        }
    };
    /**
     * Dims the window to 0.8 alpha while the confirm dialog is up. The dismiss listener restores
     * 1, and both buttons dismiss, so either choice undims the window.
     */
    private void showDialog(String value) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 0.8f;
        this.getWindow().setAttributes(lp);
       View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
       TextView message = (TextView) view.findViewById(R.id.dialog_message);
       TextView  confirm = (TextView) view.findViewById(R.id.dialog_confirm);
       TextView   cancal = (TextView) view.findViewById(R.id.dialog_cancal);
       message.setText(value);
       final LoadDialog dialog = new LoadDialog(this, R.style.dialog);
       dialog.setView(view);
       dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        
        @Override
        public void onDismiss(DialogInterface dialog) {
            WindowManager.LayoutParams lp = UpdateBackCarActivity.this.getWindow()
                    .getAttributes();
            lp.alpha = 1f;
            UpdateBackCarActivity.this.getWindow().setAttributes(lp);
        }
    });
       confirm.setOnClickListener(new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            deleteOption();
        }
    });
       cancal.setOnClickListener(new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    });
      dialog.show();
     
}
    /**
     * Sends a GET with the login name and the published object's publishId; it is reached only
     * through showDialog, which runs only when publish is non-null.
     */
    private void deleteOption() {
        String url ="http://api.freight.example:9090/app-server/carsource/deletePublishInfo.do?loginUserName="+NetWorkUtils.getusername(this)+"&publishId="+publish.getPublishId()+"&accessToken=";
        showLoadDialog();
        DownData.instance().downDataGet(url, new onDownListener() {
            
            @Override
            public void getValue(boolean isSuccess, String value) {
                if(!isSuccess){
                    if(!"".equals(value)){
                        Toast.makeText(UpdateBackCarActivity.this, value+"", Toast.LENGTH_SHORT).show();
                    }
                    closeLoadDialog();
                }else{
                    // A success body is parsed as BackVo. Code "0" shows a toast, sets result 66
                    // for the caller and finishes; any other code, or a null parse, shows a
                    // failure toast and stays.
                    Gson gson = new Gson();
                    BackVo bv = gson.fromJson(value, BackVo.class);
                    if(bv!=null&&"0".equals(bv.getCode())){
                        closeLoadDialog();
                        Toast.makeText(UpdateBackCarActivity.this,"删除成功", Toast.LENGTH_SHORT).show();
                        setResult(66);
                        finish();
                    }else{
                        closeLoadDialog();
                        Toast.makeText(UpdateBackCarActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }
                
            }
        });
    }

    /**
     * Parses the bodies posted by the request callbacks: what 1 comes from either publish path and
     * what 2 from close. Both parse ResgiterVO and finish on code 0; otherwise they show the
     * server's msg.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                Gson gson = new Gson();
                ResgiterVO r = gson.fromJson((String) msg.obj,
                        ResgiterVO.class);
                if (r.getCode() != 0) {
                    Toast.makeText(UpdateBackCarActivity.this, r.getMsg(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                break;

            case 2:
                Gson gson1 = new Gson();
                ResgiterVO re = gson1.fromJson((String) msg.obj,
                        ResgiterVO.class);
                if (re.getCode() != 0) {
                    Toast.makeText(UpdateBackCarActivity.this, re.getMsg(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                break;

            default:
                break;

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 1 with result code 1; the chosen car is a
        // CanPublishCar.publishCar under "select_carNo".
        if (requestCode == 1 && resultCode == 1) {
            if (data != null && !"".equals(data)) {
                CanPublishCar.publishCar p = (CanPublishCar.publishCar) data
                        .getSerializableExtra("select_carNo");
                tv_backcar_no.setText(p.getCarNo());
                // Replaces carId, which is sent as "carId" on the next publish, and rebuilds
                // segment [2] from the new car's length and type before rewriting the remarks.
                carId = p.getId();
                infoContent[2] =  "，有"+p.getCarLength()+"米的"+p.getCarTypeName()+"，回程，求货";
                addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
            }
        }
    }

   

    /**
     * Reads the base-data JSON from the SD-card cache file "asfp_basedata.txt" and falls back to
     * NetWorkUtils.readBaseData when that is null or empty; the common-phrase list is taken from
     * the parsed BaseData.
     */
    public void getcommonPhrasesCar() {
        String datajson = ReadOrWriteData.readSDCard(this, "asfp_basedata.txt");
        if (datajson == null||"".equals(datajson)) {
            datajson = NetWorkUtils.readBaseData(this
                    .getApplicationContext());
        }
        Gson gson = new Gson();
        BaseData data = gson.fromJson(datajson, BaseData.class);
        commonPhrasesCar = data.getCommonPhrasesCar();
    }
    /**
     * Builds a new phrase popup each time it is called, full width and one third of the screen
     * height, listing commonPhrasesCar under a header row.
     */
    public void showPhrase() {
        pop = new PopupWindow(this);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(height / 3);
        View view = LayoutInflater.from(this)
                .inflate(R.layout.phrasepop, null);
        ListView lv = (ListView) view.findViewById(R.id.phrase_listview);
        View vi = LayoutInflater.from(this).inflate(R.layout.phrase_header,
                null);
        // The header takes list position 0, so item position p maps to commonPhrasesCar.get(p -
        // 1); a tap on the header only dismisses the popup.
        lv.addHeaderView(vi);
        PhraselistAdapter adapter = new PhraselistAdapter(this,
                commonPhrasesCar);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (position - 1 >= 0) {
                    WholeInfo ful = commonPhrasesCar.get(position - 1);
                    // The code and label always change to the picked entry, even when the text
                    // below is left as it is.
                    commonPhrase = ful.getValCode();
                    tv_backcar_Phrase.setText(ful.getValName());
                    // Appends the picked name to segment [3] only if it is not already there,
                    // removing a trailing "。" first. For example, "，A。" followed by picking B
                    // becomes "，A" and then "，A，B", and the remarks end in "，A，B。". Picking A
                    // again leaves the remarks untouched.
                    if(!infoContent[3].contains(ful.getValName())){
                        String name = ful.getValName();
                        if(infoContent[3].endsWith("。")){
                            infoContent[3] = infoContent[3].substring(0, infoContent[3].length()-1);
                        }
                        infoContent[3] = infoContent[3]+"，"+name;
                        addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
                    }
                }
                pop.dismiss();
            }
        });
        pop.setContentView(view);
        // 此处若不设置背景,则在弹出popwindow时,点击返回键无法取消popwindow
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        pop.setBackgroundDrawable(dw);
        pop.setOutsideTouchable(false);
        pop.setFocusable(true);

        // Dims the window to 0.7; poponDismissListener puts it back to 1 when the popup closes.
        backgroundAlpha(0.7f);
        pop.setOnDismissListener(new poponDismissListener());
        // Shows the popup at the bottom of the window that holds the phrase row.
        pop.showAtLocation((View) findViewById(R.id.backcar_Phrase), Gravity.BOTTOM, 0, 0);

    }

 

  /**
   * Opens the city popup just below the tapped row: seat is the row's top in the window plus its
   * height. flag true edits the origin, and false edits the destination.
   */
  private void opencity(final TextView view, final boolean flag) {
      int[] location = new int[2];
      view.getLocationInWindow(location);
      int seat = location[1] + view.getHeight();
      CityPopupWindow window = CityPopupWindow
      .instance(this).showWindow(seat, flag?fromBackCity:toBackCity,
              new onBackCityListener() {

                  @Override
                  public void setCityInfo(BackCity city) {
                      if(flag){
                          fromPCode = city.getCityCode1();
                          fromCCode = city.getCityCode2();
                          // A missing third-level code is stored as "" so the publish map and the
                          // BackCity holder never get null for it.
                          if(city.getCityCode3()!=null){
                              fromTCode = city.getCityCode3();
                          }else{
                              fromTCode = "";
                          }
                          String value ;
                          // Names are joined with "-". For example, names "A", "B" and "C" give
                          // "A-B-C", and with no third name the result is "A-B".
                          if(city.getCityName3()!=null){
                            value = city.getCityName1()+"-"+city.getCityName2()+"-"+city.getCityName3();
                            view.setText(value);
                          }else{
                              value = city.getCityName1()+"-"+city.getCityName2();
                              view.setText(value);
                          }
                          fromPlace = value;
                          view.setText(fromPlace);
                          // Updates segment [0] and rewrites the remarks, then syncs fromBackCity
                          // so the next popup opens on this choice.
                          infoContent[0] = fromPlace;
                          addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
                          fromBackCity.setCityCode1(fromPCode);
                          fromBackCity.setCityCode2(fromCCode);
                          fromBackCity.setCityCode3(fromTCode);
                      }else{
                          toPCode = city.getCityCode1();
                          toCCode = city.getCityCode2();
                          if(city.getCityCode3()!=null){
                              toTCode = city.getCityCode3();
                          }else{
                              toTCode = "";
                          }
                          String value;
                          if(city.getCityName3()!=null){
                              value = city.getCityName1()+"-"+city.getCityName2()+"-"+city.getCityName3();
                          }else {
                              value = city.getCityName1()+"-"+city.getCityName2();
                          }
                          toPlace = value;
                          view.setText(toPlace);
                          // Segment [1] keeps its "-->" prefix so the joined remarks read
                          // origin-->destination.
                          infoContent[1] = "-->"+toPlace;
                          addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
                          toBackCity.setCityCode1(toPCode);
                          toBackCity.setCityCode2(toCCode);
                          toBackCity.setCityCode3(toTCode);
                      }
                      
                  }
              });
      // Restores full window alpha when the city popup closes.
      window.setOnDismissListener(new poponDismissListener());
      window.showAsDropDown(view);
    }

    /**
     * Shared by the phrase, city and time popups to set the window alpha back to 1 on dismiss.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }

    /**
     * Changes the activity window's alpha by rewriting its layout attributes; values below 1 dim
     * the screen behind a popup.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        this.getWindow().setAttributes(lp);
    }

    /**
     * Date-only picker that starts at the current date and scrolls cyclically. A pick is formatted
     * as "yyyy-MM-dd", for example 2 March gives "…-03-02". Whether the date lies in the future is
     * checked only at submit, through DateUtils.isReturnDate.
     */
    private void showDateTimePicker() {
        TimePopupWindow timePopupWindow = new TimePopupWindow(this,
                TimePopupWindow.Type.YEAR_MONTH_DAY);
        timePopupWindow.setTime(new Date());
        timePopupWindow.setFocusable(true);
        timePopupWindow.setCyclic(true);
        timePopupWindow
                .setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date) {
                        String value = new SimpleDateFormat("yyyy-MM-dd")
                                .format(date);
                        tv_backcar_rq.setText(value);
                        returnBackDate = value;
                    }
                });
        // 弹出时间选择器
        timePopupWindow.showAtLocation(btn_release, Gravity.BOTTOM, 0,
                0);
        // Dims after the picker is shown; the dismiss listener set next restores alpha 1.
        backgroundAlpha(0.7f);
        timePopupWindow.setOnDismissListener(new poponDismissListener());

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
        if (getCurrentFocus() != null) {
            im.hideSoftInputFromWindow( getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
        }
        return super.onTouchEvent(event);
    }
    /**
     * Returns "" when no user id is stored under "userinfo".
     */
    private String getuserID(){
        SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        return sp.getString("userId", "");
    }
    /**
     * The close and delete requests take the login name from NetWorkUtils.getusername instead of
     * this method.
     */
    private String getusername(){
        SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        return sp.getString("accountName", "");
    }
    /**
     * Dismisses the dialog created by the most recent showLoadDialog call; it does nothing before
     * the first request.
     */
    private void closeLoadDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /**
     * Creates a new load dialog on each call and replaces the field, so closeLoadDialog acts on
     * the latest one.
     */
    private void showLoadDialog() {
        loadDialog = new LoadDialog(this, R.style.dialog);
        loadDialog.setView(R.layout.loading_layout);
        loadDialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // The first back press cancels requestHandle when it is set and returns false, so
                // the dialog's normal back handling still runs. Every other key, and repeated back
                // events, return true and are consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    if (requestHandle != null) {
                        requestHandle.cancel(true);
                    }
                    return false;
                } else {
                    return true;
                }
            }
        });
        loadDialog.show();
    }
}
