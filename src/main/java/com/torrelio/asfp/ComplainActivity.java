/*
 * Lets the user pick a complaint item and write up to 200 characters about one info record, then
 * posts the complaint and returns to the caller. onCreate loads the items into the title view and
 * reads infoId, headImgId, name and phone from the launching intent to show the complainant.
 * Tapping an item stores its value and code in complainInfo and complainCode. Submitting sends
 * complainCode with the typed text, the current user id, infoId and a fixed infoType of 1. A
 * loading dialog is shown before the post and is closed at the end of the callback on every
 * branch.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.torrelio.asfp.util.BaseDataUtils;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.view.ComplainLineTextView;
import com.torrelio.asfp.view.RoundImageView;
import com.torrelio.asfp.vo.BackVo;
import com.torrelio.asfp.vo.BaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComplainActivity extends Activity implements View.OnClickListener{
	/**投诉标题**/
	private ComplainLineTextView view;
	/**投诉标题容器**/
	private LinearLayout complain_scroll;
	/**最大输入字数**/
	private TextView maxinputnum;
	/**投诉人头像**/
	private RoundImageView complain_photo;
	/**投诉人名字**/
	private TextView complain_name;
	/**投诉人联系电话**/
	private TextView complain_phone;
	/**返回按钮**/
	private LinearLayout complain_back;
	/**具体投诉内容**/
	private EditText complain_info;
	/**投诉按钮**/
	private Button complain_ok;
	/**投诉标题集合**/
	private List<BaseData.WholeInfo> infos = new ArrayList<BaseData.WholeInfo>(); 
	/**投诉信息编号**/
	private String infoId = "";
	/**投诉人头像**/
	private String headImgId = "";
	/**投诉人姓名**/
	private String name = "";
	/**投诉人电话**/
	private String phone = "";
	private HttpHandler<String> httpHandler;
	private LoadDialog loadDialog;
	/**
	 * Passed to setResult as the result code (200) when the server answers 0 or 70000. A plain
	 * back press finishes without setResult, so the caller can tell a finished complaint from a
	 * cancelled one.
	 */
	private final int COMPLAINREQUESTCODE = 200;
	private String complainInfo = "";
	private String complainCode = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain);
		view = (ComplainLineTextView) findViewById(R.id.complain_layout);
		complain_scroll = (LinearLayout) findViewById(R.id.complain_scroll);
		maxinputnum = (TextView) findViewById(R.id.maxinputnum);
		complain_photo = (RoundImageView) findViewById(R.id.complain_photo);
		complain_name = (TextView) findViewById(R.id.complain_name);
		complain_phone = (TextView) findViewById(R.id.complain_phone);
		complain_back = (LinearLayout) findViewById(R.id.complain_back);
		complain_info = (EditText) findViewById(R.id.complain_info);
		complain_ok = (Button) findViewById(R.id.complain_ok);
		infos = BaseDataUtils.instance(this).getCarComplainItems();
		view.init(this, infos);
		// Only the last item tapped is kept. If no item is tapped, complainCode stays empty and is
		// posted that way.
		view.setOnChildViewClickLiner(new ComplainLineTextView.OnChildViewClickListener() {
			
			@Override
			public void onClick(String value, String code) {
				complainInfo = value;
				complainCode = code;
			}
		});
		Intent intent = getIntent();
		// If an extra is absent, its field becomes null and replaces the empty-string default.
		infoId = intent.getStringExtra("infoId");
		headImgId = intent.getStringExtra("headImgId");
		name = intent.getStringExtra("name");
		phone = intent.getStringExtra("phone");
		complain_info.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the length before trimming, e.g. a 201st character first
				// displays 201/200. The setText below re-enters this watcher, which then shows
				// 200/200 and stops because the length is no longer over 200.
				maxinputnum.setText(s.length()+"/200");
				selectionStart=complain_info.getSelectionStart();
                selectionEnd=complain_info.getSelectionEnd();
                if(temp.length()>200){
                    // Removes the character just before the cursor. With the cursor at 201 it
                    // deletes range 200 to 201, and the cursor is put back at 200.
                    s.delete(selectionStart-1, selectionEnd);
                    int tempSelection=selectionStart-1;
                    complain_info.setText(s);
                    complain_info.setSelection(tempSelection);
                }
			}
		});
		complain_name.setText(name);
		complain_phone.setText(phone);
		DownData.instance().downImage(this, complain_photo, headImgId, R.drawable.upload_the_picture, null);
		complain_back.setOnClickListener(this);
		complain_ok.setOnClickListener(this);
		// Taps on the scroll container hide the soft keyboard, as do touches on other untouched
		// areas through onTouchEvent.
		complain_scroll.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.complain_back:
			finish();
			break;
		case R.id.complain_scroll:
			InputMethodManager im = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
			if (getCurrentFocus() != null) {
	        	im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.complain_ok:
			addComplain();
			break;
		default:
			break;
		}
	}
	/**
	 * 提交投诉信息
	 */
	private void addComplain(){
		String complainContent = complain_info.getText().toString();
		// getText().toString() does not yield null here, so only the empty string stops the post.
		// Whitespace-only text still goes through.
		if(complainContent == null || "".equals(complainContent)){
			Toast.makeText(this, "请填写你要投诉的内容", Toast.LENGTH_SHORT).show();
			return;
		}else{
			showLoadDialog();
			String url = "http://www.freight-app.example:9090/app-server/complain/addComplain.do";
			Map<String, String> map = new HashMap<String, String>();
			map.put("complainContent", complainContent);
			map.put("complainItem", complainCode);
			map.put("complainPerson", NetWorkUtils.getuserID(this));
			map.put("infoId", infoId);
			map.put("infoType", "1");
			DownData.instance().downDataPost(url, map, new DownData.onDownListener() {
				@Override
				public void getValue(boolean flag, String s) {
					if(flag){
						Gson gson = new Gson();
						// If Gson parses the body to null, every toast is skipped and only the
						// dialog is closed.
						BackVo backVo = gson.fromJson(s, BackVo.class);
						if(backVo != null){
							//投诉成功
							if("0".equals(backVo.getCode())){
								Toast.makeText(ComplainActivity.this, "投诉成功", Toast.LENGTH_SHORT).show();
								setResult(COMPLAINREQUESTCODE);
								finish();
							}else if("70000".equals(backVo.getCode())){
								Toast.makeText(ComplainActivity.this, ""+backVo.getMsg(), Toast.LENGTH_SHORT).show();
								setResult(COMPLAINREQUESTCODE);
								finish();
							}else{
								Toast.makeText(ComplainActivity.this, ""+backVo.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						// On failure s carries an error text. An empty one is not toasted.
						if(!("".equals(s))){
							Toast.makeText(ComplainActivity.this, ""+s, Toast.LENGTH_SHORT).show();
						}
					}
					closeLoadDialog();
				}
			});
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches that no view consumed, so tapping outside the inputs drops the
		// keyboard. The event still goes on to the default handling.
		InputMethodManager im = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        if (getCurrentFocus() != null) {
            im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
		return super.onTouchEvent(event);
	}
	private void closeLoadDialog(){
		// Nulling the field makes repeat calls a no-op, and showLoadDialog builds a new dialog
		// each time.
		if(loadDialog != null){
			loadDialog.dismiss();
			loadDialog = null;
		}
	}
	private void showLoadDialog(){
		loadDialog = new LoadDialog(this,R.style.dialog);
		loadDialog.setView(R.layout.loading_layout);
		
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Only the first back press (repeat count 0) returns false and is left to the
				// dialog's own handling, after cancelling httpHandler if one is set. Every other
				// key, including held-down back repeats, returns true and is swallowed.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					//按下返回键时执行的操作
					if(httpHandler != null){
						httpHandler.cancel();
					}
				return false;
				}else{
				return true;
				}
			}
		});
		
		loadDialog.show();
	}
}
