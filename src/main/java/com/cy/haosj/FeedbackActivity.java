/*
 * Collects free-text feedback and submits it off the main thread, then reports the outcome through
 * a Handler. Typing toggles the submit button. A click runs submitFeedback, which shows a
 * cancelable progress dialog and starts a worker thread. That thread arms a 60-second Timer and
 * then blocks on AppInfo.feedback. The worker and the timer both post message codes to the
 * handler, and every branch there calls clearDialog before showing a toast, a prompt dialog or the
 * login hand-off. The progress and timer fields are shared between the worker thread and the
 * handler.
 */
package com.cy.haosj;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cy.haosj.bean.CommonResult;
import com.cy.haosj.util.UIHelper;

import java.util.Timer;
import java.util.TimerTask;

public class FeedbackActivity extends BaseAcitvity implements View.OnClickListener,TextWatcher{

    /**
     * Codes the handler switches on: the timeout comes from the timer, while fail and success come
     * from the worker. The literal 9527 used below is a fourth code outside this set.
     */
    private static final int MESSAGE_CODE_FEEDBACK_SUBMIT_TIMEOUT = 10;
    private static final int MESSAGE_CODE_FEEDBACK_SUBMIT_FAIL = 20;
    private static final int MESSAGE_CODE_FEEDBACK_SUBMIT_SUCCESS = 30;

    private static final String TAG = FeedbackActivity.class.getSimpleName();
    /**
     * The delay before the timer posts a timeout: 60 * 1000 = 60000 ms.
     */
    private static final long TIME_OUT = 60*1000L;
    private ImageButton buttonBack;
    private EditText mContent;
    private Button buttonSubmit;

    /**
     * Assigned by the worker thread when a submit starts, and cancelled and nulled by clearDialog.
     * A new submit cancels the earlier timer before replacing it.
     */
    private Timer timer;
    /**
     * Created on each submit and dismissed by clearDialog. Because it is cancelable, the user can
     * close it while the worker keeps running, and a late result still shows its toast.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        // Registration with AppInfo pairs with AppInfo.finish, which the back button uses instead
        // of finish().
        AppInfo.addActivity(this);
        buttonBack = (ImageButton)findViewById(R.id.feedback_back);
        mContent = (EditText)findViewById(R.id.feedback_content);
        buttonSubmit = (Button)findViewById(R.id.feedback_submit);
        buttonBack.setOnClickListener(this);
        buttonSubmit.setOnClickListener(this);
        // The activity is its own TextWatcher, so onTextChanged can enable or disable submit as
        // the content changes.
        mContent.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.feedback_back:
                AppInfo.finish(this);
                break;
            case R.id.feedback_submit:
                submitFeedback();
                break;
        }
    }

    private void submitFeedback(){
        final AppInfo app = (AppInfo)getApplication();
        final String feedback =mContent.getText().toString();
        // Empty text only shows a toast; no dialog, thread or timer is created.
        if(TextUtils.isEmpty(feedback)){
            Toast.makeText(this, "请填写你的意见", Toast.LENGTH_SHORT).show();
        }else if(app != null){
            progress = ProgressDialog.show(FeedbackActivity.this, null, "数据提交中...");
            progress.setCancelable(true);
            // The network call runs on this thread so the UI is not blocked, and all UI work goes
            // back through handler messages.
            Thread submitThread = new Thread(){
                @Override
                public void run() {
                    try {
                        // The timer is armed before the blocking call, so a server that never
                        // answers still ends in a timeout message after 60 s. clearDialog cancels
                        // it when another result arrives first. A timer still armed by an earlier
                        // submit is cancelled, so it cannot time out this one.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(MESSAGE_CODE_FEEDBACK_SUBMIT_TIMEOUT);
                            }
                        };
                        timer.schedule(task, TIME_OUT);

                        // A null result posts no message, so the dialog stays up until the timer
                        // posts the timeout after 60 s.
                        CommonResult result = app.feedback(feedback);
                        if (result != null) {
                            if (result.isSuccess()) {
                                Message msg = handler.obtainMessage(MESSAGE_CODE_FEEDBACK_SUBMIT_SUCCESS);
                                msg.sendToTarget();
                            } else {
                                // An error code of -1 posts 9527. Any other failure carries the
                                // server's error message as msg.obj for the toast.
                                if (result.getErrorCode() == -1) {
                                    // session no longer valid, ask the user to log in again
                                    handler.sendEmptyMessage(9527);
                                } else {
                                    Message msg = handler.obtainMessage(MESSAGE_CODE_FEEDBACK_SUBMIT_FAIL, result.getErrorMessage());
                                    msg.sendToTarget();
                                }
                            }
                        }
                    }catch(Exception ex){
                        // Any exception, including one raised while setting up the timer, ends as
                        // a fail message. Its text is the exception message, which prints as
                        // "null" in the toast when absent.
                        Log.e(TAG, ex.getMessage(), ex);
                        Message msg = handler.obtainMessage(MESSAGE_CODE_FEEDBACK_SUBMIT_FAIL,ex.getMessage());
                        msg.sendToTarget();
                    }
                }
            };
            submitThread.start();
        }

    }

    /**
     * Built with the no-arg constructor while the activity is being constructed, so it binds to
     * the main looper and handleMessage runs on the UI thread.
     */
    private Handler handler =new Handler(){

        // Every branch calls this first, and the null checks let it run again after an earlier
        // message has already cleared both fields. The dialog reference is dropped only while the
        // dialog is still showing.
        private void clearDialog(){
            if(progress!=null && progress.isShowing()){
                progress.dismiss();
                progress = null;
            }

            if(timer != null){
                timer.cancel();
                timer = null;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MESSAGE_CODE_FEEDBACK_SUBMIT_TIMEOUT:
                    clearDialog();
                    Toast.makeText(FeedbackActivity.this, "提交数据到服务器超时", Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_CODE_FEEDBACK_SUBMIT_FAIL:
                    clearDialog();
                    Toast.makeText(FeedbackActivity.this, "提交反馈意见失败:"+msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_CODE_FEEDBACK_SUBMIT_SUCCESS:
                    clearDialog();
                        // Confirming clears the text, which fires onTextChanged with an empty
                        // string and disables submit again.
                        UIHelper.customerPromptDialog(FeedbackActivity.this, "意见反馈提交成功",
                                "您的意见已经反馈至好司机平台,感谢你对好司机平台的支持",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mContent.setText(null);
                                        dialog.dismiss();
                                    }
                                });
                    break;

                // Sent when the result's error code is -1; it dismisses the dialog and hands off
                // to UIHelper.sendAppLoginUI.
                case 9527:
                    clearDialog();
                    UIHelper.sendAppLoginUI(FeedbackActivity.this);
                    break;

            }
        }
    };

    @Override
    public void afterTextChanged(Editable s) {


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Submit is enabled exactly when the text is non-empty: typing "a" enables it, and deleting
     * back to "" disables it. Whitespace-only text counts as content.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(s.toString().length() > 0){
            buttonSubmit.setEnabled(true);
        }else{
            buttonSubmit.setEnabled(false);
        }
    }
}
