/*
 * Shows a password-reset screen in which the user enters a phone number, asks the server to send a
 * verification code, then submits that code with a new password. Button clicks start requests
 * through DownData. Their callbacks turn the JSON replies into value objects and post them as
 * messages to the handler, which updates the UI on the main thread. Requesting a code also starts
 * a one-second Timer that feeds countdown ticks into the same handler, which disables the code
 * button until the count runs out. The reset request shows a loading dialog that either the
 * success message or the failure callback closes.
 */
package com.torrelio.asfp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrelio.asfp.service.LocationApplication;
import com.torrelio.asfp.util.LoadDialog;
import com.torrelio.asfp.util.MD5;
import com.torrelio.asfp.util.NetWorkUtils;
import com.torrelio.asfp.util.down.DownData;
import com.torrelio.asfp.vo.ResgiterVO;
import com.torrelio.asfp.vo.ValidCodeVo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetpwdActivity extends Activity implements View.OnClickListener {
    LinearLayout forgetpwd_back;
    EditText forgetpwd_number, forgetpwd_ym, forgetpwd_newpwd;
    Button getym, forgetpwd_save;
    /**
     * Seconds left before a new code can be requested; it is set to 60 on the main thread, then
     * read and decremented only by the timer thread.
     */
    int countdown;
    Handler handler;
    /**
     * Created only when a reset is submitted, so it is still null if only a code has been
     * requested; this is why the handler and the code callback check it first.
     */
    private LoadDialog loadDialog;
    /**
     * A new Timer is made for each code request and is cancelled and cleared by the tick handler
     * once the count drops below zero.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        LocationApplication application = (LocationApplication) getApplication();
        application.addActivity(this);
        initview();
        // 1: password reset result, 2: timeout, 3: countdown tick, 5: verification code result
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (loadDialog != null) {
                        loadDialog.dismiss();
                    }
                    ResgiterVO rv = (ResgiterVO) msg.obj;
                    // A null reply only closes the dialog, with no toast; a code of 0 means the
                    // password changed, so the screen finishes and returns to the previous one.
                    if (rv != null) {
                        if (rv.getCode() == 0) {
                            Toast.makeText(ForgetpwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(ForgetpwdActivity.this, rv.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (msg.what == 2) {
                    if (loadDialog != null) {
                        loadDialog.dismiss();
                    }
                    Toast.makeText(ForgetpwdActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
                } else if (msg.what == 3) {
                    // The timer sends the count before decrementing it, so the values arrive as
                    // 60, 59, …, 0, -1 at one-second steps; on -1 the "-1s" text is replaced in
                    // the same call and the button is restored.
                    int sum = (Integer) msg.obj;
                    getym.setText(sum + "s");
                    if (sum < 0) {
                        timer.cancel();
                        timer = null;
                        getym.setEnabled(true);
                        getym.setText("获取验证码");
                        getym.setBackgroundColor(getResources().getColor(R.color.option_red));
                    }
                } else if (msg.what == 5) {
                    ValidCodeVo valid = (ValidCodeVo) msg.obj;
                    if (valid != null) {
                        // Unlike ResgiterVO's numeric code, this code is compared as the string
                        // "0"; success is only logged, because the countdown already shows that a
                        // code was sent.
                        if (valid.getCode().equals("0")) {
                            System.out.println("res-->短信发送成功");
                        } else {
                            Toast.makeText(ForgetpwdActivity.this, valid.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ForgetpwdActivity.this, "亲，抱歉，获取验证码失败，请稍候重试", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        };

    }


    @SuppressWarnings("deprecation")
    private void initview() {
        forgetpwd_back = (LinearLayout) findViewById(R.id.forgetpwd_back);
        forgetpwd_number = (EditText) findViewById(R.id.forgetpwd_number);
        forgetpwd_ym = (EditText) findViewById(R.id.forgetpwd_ym);
        forgetpwd_newpwd = (EditText) findViewById(R.id.forgetpwd_newpwd);
        getym = (Button) findViewById(R.id.getym);
        forgetpwd_save = (Button) findViewById(R.id.forgetpwd_save);
        forgetpwd_back.setOnClickListener(this);
        getym.setOnClickListener(this);
        forgetpwd_save.setOnClickListener(this);

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.forgetpwd_back:
            finish();
            break;
        case R.id.getym:
            // The number must be non-empty and exactly 11 characters long; a 10-character entry
            // reaches the wrong-number toast and starts neither the timer nor a request.
            if (forgetpwd_number.getText().toString() != null
                    && !forgetpwd_number.getText().toString().equals("")) {
                if (forgetpwd_number.getText().toString().length() == 11) {
                    {
                        countdown = 60;
                        // The button is disabled and greyed before the request goes out, so
                        // repeated taps cannot start a second timer while the first is running.
                        getym.setEnabled(false);
                        getym.setBackgroundColor(getResources().getColor(
                                R.color.gray));
                        // The true argument makes the timer thread a daemon; a delay of 0 with a
                        // 1000 ms period fires the first tick at once, so the button shows "60s"
                        // straight away.
                        timer = new Timer(true);
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                handler.sendMessage(handler.obtainMessage(3,
                                        countdown));
                                countdown--;
                            }
                        }, 0, 1000);
                        // The number is sent in the query together with the upPassword send type
                        // and an empty access token.
                        String url = "http://api.example:9090/asfp-server/base/server/sendValidCode.do"
                                + "?mobileNo="+forgetpwd_number.getText().toString()
                                +"&sendType=upPassword"+
                                "&accessToken=";
                        DownData.instance().downDataGet(url, new DownData.onDownListener() {
                            @Override
                            public void getValue(boolean isSuccess, String value) {
                                // A parsed reply goes to the handler as message 5; on failure any
                                // non-empty error text is shown directly, while the countdown that
                                // has already started keeps running.
                                if (isSuccess) {
                                    Gson gson = new Gson();
                                    ValidCodeVo valid = gson.fromJson(value,
                                            ValidCodeVo.class);
                                    handler.sendMessage(handler.obtainMessage(5,
                                            valid));

                                } else {
                                    if (!"".equals(value)) {
                                        Toast.makeText(
                                                ForgetpwdActivity.this,
                                                value + "",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    if (loadDialog != null) {
                                        loadDialog.dismiss();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    Toast.makeText(this, "手机号输入有误", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            }

            break;
        case R.id.forgetpwd_save:
            // Checks run in order (11-character number, password of 5 to 25 characters, non-empty
            // code, network available), and only the first failure is reported; for example a
            // 4-character password stops at the length toast.
            if (forgetpwd_number.getText().toString().length() == 11) {
                if (forgetpwd_newpwd.getText().toString().length() >= 5
                        && forgetpwd_newpwd.getText().toString().length() <= 25) {
                    if (forgetpwd_ym.getText().toString().length() > 0) {
                        if (NetWorkUtils.isAvailable(this)) {
                            String url = "http://api.example:9090/asfp-server/user/forgetPwd.do";
                            Map<String, String> map = new HashMap<String, String>();
                            String str = forgetpwd_newpwd.getText().toString();
                            map.put("phoneNum", forgetpwd_number.getText()
                                    .toString());
                            // Only the result of MD5.GetMD5Code on the entered password goes into
                            // the form; the raw text is never put in the map.
                            map.put("pwdWord", MD5.GetMD5Code(str));
                            map.put("valiDateCode", forgetpwd_ym.getText()
                                    .toString());
                            // The dialog is shown before the POST and is closed either by message
                            // 1 or by the failure branch below.
                            loadDialog = new LoadDialog(this, R.style.dialog);
                            loadDialog.setView(R.layout.loading_layout);
                            loadDialog.show();

                            DownData.instance().downDataPost(url, map, new DownData.onDownListener() {
                                @Override
                                public void getValue(boolean isSuccess, String value) {
                                    if (isSuccess) {
                                        Gson gson = new Gson();
                                        ResgiterVO rv = gson.fromJson(value, ResgiterVO.class);
                                        // A parsed reply, null included, is handed to message 1,
                                        // which dismisses the dialog and decides between success
                                        // and showing the server message.
                                        handler.sendMessage(handler.obtainMessage(1, rv));
                                    } else {
                                        if (!"".equals(value)) {
                                            Toast.makeText(ForgetpwdActivity.this, value + "", Toast.LENGTH_SHORT).show();
                                        }
                                        loadDialog.dismiss();
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT)
                                    .show();
                        }

                    } else {
                        Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT)
                                .show();
                    }

                } else {
                    Toast.makeText(this, "密码长度为5-25位", Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Toast.makeText(this, "手机号输入有误", Toast.LENGTH_SHORT).show();
            }
            break;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The Activity receives this only for touches that no child view consumes, such as taps on
        // empty space; such a tap hides the soft keyboard for the focused field before the default
        // handling runs.
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

}
