/*
 * Shows a paged list of transport history records with pull-to-refresh. Pulling the header reloads
 * page 1, and pulling the footer asks for the next page. Each load runs `app.transHistory` on a
 * new background thread and arms a 15-second timer that posts a timeout. Results, failures and the
 * timeout all reach the UI-thread handler as messages. The handler appends rows to the shared
 * `dataList`, which the adapter displays, and updates `page` and `maxPage`. The `headerRefresh`
 * flag set before each load tells the handler which refresh to complete and whether a failed page
 * is rolled back.
 */
package com.cy.haosj;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cy.haosj.adapter.TransHistoryAdapter;
import com.cy.haosj.bean.HistoryResult;
import com.cy.haosj.bean.TransHistoryInfo;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.util.DateTimeUtil;
import com.cy.haosj.util.UIHelper;
import com.cy.haosj.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HistoryActivity extends ListActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

    public static final String EXTRA_PARAM_TRANS_HISTORY = "_trans_history";
    
    private static final String TAG = HistoryActivity.class.getName();
    
    /**
     * Message codes sent from the loading thread or the timeout timer to `handler`.
     */
    private static final int MESSAGE_CODE_TRANSPORT_HISTORY_SUCCESS = 1;
    private static final int MESSAGE_CODE_TRANSPORT_HISTORY_FAIL = 2;
    private static final int MESSAGE_CODE_TRANSPORT_HISTORY_TIMEOUT = 3;
    /**
     * 15 * 1000 = 15000 ms before the timer posts MESSAGE_CODE_TRANSPORT_HISTORY_TIMEOUT.
     */
    private static final long TIME_OUT = 15*1000; // 毫秒为单位
    
    private ImageButton backButton;
    private PullToRefreshView mPullToRefreshView;
    private ProgressDialog progressDialog;
    private List<TransHistoryInfo> dataList;
    private TransHistoryAdapter transAdapter;
    /**
     * True for a page-1 load from `initData` or a header pull, and false for a footer load. The
     * handler reads it to pick the completion call and to decide on rollback.
     */
    private boolean headerRefresh;
    /**
     * Number of the last page requested. A footer pull raises it before loading.
     */
    private int page= 1;
    /**
     * -1 means the last page is not yet known. Otherwise it holds the page number that returned no
     * rows, and footer pulls at or past it load nothing.
     */
    private int maxPage = -1;
    private Timer timer;
      
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        private void clearDialog()
        {
            // Dismissing the dialog and cancelling the timer here, on the UI thread, stop a later
            // timeout message for a load that has already finished.
            if(progressDialog != null)
                progressDialog.dismiss();
            if(timer != null)
            {
                timer.cancel();
                // Setting the timer to null is what lets `rollBackPage` act only once per load.
                timer = null;
            }
        }
        
        // A page that failed or timed out is asked for again by the next pull. Only the first of
        // the two messages of a load finds the timer set, so the page goes back once.
        private void rollBackPage()
        {
            if(!headerRefresh && timer != null)
                page--;
        }
        
        // Stops the header or footer spinner and stamps the refresh time on the view.
        private void onRefreshComplete(boolean refresh)
        {
            if(refresh)
                mPullToRefreshView.onHeaderRefreshComplete();
            else
                mPullToRefreshView.onFooterRefreshComplete();
            mPullToRefreshView.setLastUpdated(DateTimeUtil.formatMDHM());
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MESSAGE_CODE_TRANSPORT_HISTORY_SUCCESS:
                clearDialog();
                List<TransHistoryInfo> transList = (List<TransHistoryInfo>) msg.obj;
                // The list can hold rows from earlier pages, so new rows are added at the end.
                if(dataList == null)
                	dataList = new ArrayList<TransHistoryInfo>();
                
                if(transList != null && transList.size() > 0)
                {
                	dataList.addAll(transList);
                	transAdapter.notifyDataSetChanged();
                }
                else
                	maxPage = page;
                
            	onRefreshComplete(headerRefresh);
                break;
            case MESSAGE_CODE_TRANSPORT_HISTORY_FAIL:
                rollBackPage();
                clearDialog();
                onRefreshComplete(headerRefresh);
                
                // The failure reason is the server message or the exception message carried in
                // `msg.obj`.
                Toast.makeText(HistoryActivity.this, "加载数据失败:" + msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case MESSAGE_CODE_TRANSPORT_HISTORY_TIMEOUT:
                rollBackPage();
                clearDialog();
                onRefreshComplete(headerRefresh);
                Toast.makeText(HistoryActivity.this, "加载数据超时", Toast.LENGTH_SHORT).show();
                break;
            // Code sent when the result's error code is -1. Unlike the fail and timeout cases, it
            // does not roll back the page.
            case 9527:
                clearDialog();
                onRefreshComplete(headerRefresh);
                UIHelper.sendAppLoginUI(HistoryActivity.this);// 跳转到登录界面。
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.addActivity(this);
        setContentView(R.layout.history_activity);
        
        backButton = (ImageButton) findViewById(R.id.history_button_back);
        mPullToRefreshView =  (PullToRefreshView) findViewById(R.id.history_pull_refresh_view);
        backButton.setOnClickListener(this); 
        
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        
        dataList = new ArrayList<TransHistoryInfo>();
        transAdapter = new TransHistoryAdapter(dataList, HistoryActivity.this);
        setListAdapter(transAdapter);
        
        // The first load runs as a header load of page 1, behind a cancelable progress dialog.
        initData();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        JPushInterface.resumePush(getApplicationContext());//恢复接收推送
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    protected void initData()
    {
        progressDialog = ProgressDialog.show(this, null, "数据加载中...");
        progressDialog.setCancelable(true);
        
        headerRefresh = true;
        getListDataRefresh(page);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int pos, long id)
    {
        super.onListItemClick(l, v, pos, id);
        
        Intent intent = new Intent(HistoryActivity.this, TransDetailActivity.class);

        // The position indexes straight into `dataList`, because the adapter was built on that
        // same list.
        TransHistoryInfo history = dataList.get(pos);
        
        // `putExtra` needs `TransHistoryInfo` to be Serializable or Parcelable so it can travel in
        // the Intent.
        intent.putExtra(EXTRA_PARAM_TRANS_HISTORY, history);
        
        startActivity(intent);
        // Passing 0, 0 turns off the transition animation.
        overridePendingTransition(0,0);
    }
    
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
    	if(maxPage >= 0 && page >= maxPage)
    	{
    		mPullToRefreshView.onFooterRefreshComplete();
    	}
    	else
    	{
    		// The page is raised inside the posted runnable, so `headerRefresh` and `page` change
    		// together just before the load starts.
    		mPullToRefreshView.post(new Runnable() {

                @Override
                public void run() {
                	headerRefresh = false;
        		    getListDataRefresh(++page);
                }
            });
    	}
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
    	page = 1;
    	// Always reloads page 1, and the last page is looked for again.
    	maxPage = -1;
    	mPullToRefreshView.post(new Runnable() {

                @Override
                public void run() {
                	headerRefresh = true;
                	// The old rows are dropped and the adapter is told before page 1 is fetched,
                	// so the results are not appended after stale entries.
                	dataList.clear();
                	transAdapter.notifyDataSetChanged();
        		    getListDataRefresh(page);
                }
            });
    }
    
    /**
     * The `page` parameter shadows the field, so the thread loads the number it was called with,
     * even if the field changes later.
     */
    private void getListDataRefresh(final int page){
    	final AppInfo app = CommonConstants.getAppInfoForAction(this);
    	
    	// Without an `AppInfo`, no thread and no timer start, so the handler gets no message and
    	// an open dialog or refresh spinner stays up.
    	if(app != null)
    	new Thread(new Runnable()
    	{
    	    @Override
    	    public void run()
    	    {
    	        try
    	        {
    	        	// a timer still armed by an earlier request is cancelled
    	        	if(timer != null)
    	        		timer.cancel();
    	        	timer 	  = new Timer();
    	        	
    	        	TimerTask task = new TimerTask() {
						
						@Override
						public void run() {
							handler.sendEmptyMessage(MESSAGE_CODE_TRANSPORT_HISTORY_TIMEOUT);
						}
					};
					
					timer.schedule(task, TIME_OUT); // 超过15秒
					
    	            // This call blocks the background thread. If it returns null, no message is
    	            // sent, and only the timer's timeout ends the load.
    	            HistoryResult result = app.transHistory(page);
    	            	            
        			if(result != null){
        				
        				if(result.isSuccess()){
        					List<TransHistoryInfo> transList = result.getHistoryList();
        					handler.obtainMessage(MESSAGE_CODE_TRANSPORT_HISTORY_SUCCESS, transList).sendToTarget();
        				} else {
        					if(result.getErrorCode() == -1){
        						handler.sendEmptyMessage(9527);// 跳转到登录界面。
        					} else {
        						handler.obtainMessage(MESSAGE_CODE_TRANSPORT_HISTORY_FAIL, result.getErrorMessage()).sendToTarget();
        					}
        				}
        			}
    	        }
    	        catch (Exception ex)
    	        {
    	            Log.e(TAG, ex.getMessage(), ex);
    	            
    	            // Any exception, including one from the request, is reported as an ordinary
    	            // failure with the exception message.
    	            handler.obtainMessage(MESSAGE_CODE_TRANSPORT_HISTORY_FAIL, ex.getMessage()).sendToTarget();
    	        }
    	    }
    	}).start();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.history_button_back:
				AppInfo.finish(this);
			break;
		}
	}
}
