/*
 * Runs the start-up screen and decides where to go next. onCreate starts push, marks finished
 * downloads whose manifest progress is "100" as extracted, and then requests the start config by
 * auto-login. On success the config is stored and a splash ad is shown; when the ad ends,
 * handleConfig either opens a StartPageDialog for the config's ad URL or goes to home. A login
 * error with id -200 opens home on the shelf tab; other errors fall back to PreLoginExe, which
 * decides without a splash ad. While the activity is paused, handleConfig defers its work through
 * paused and configPending until onResume.
 */
package com.bridefen.android.screen.phone.sjywb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import com.igexin.sdk.PushManager;
import com.bridefen.android.analytics.PageInfo;
import com.bridefen.android.analytics.ThirdAdDispatcher;
import com.bridefen.android.cache.Pair;
import com.bridefen.android.common.StringUtil;
import com.bridefen.android.common.ToastUtil;
import com.bridefen.android.dialog.StartPageDialog;
import com.bridefen.android.down.database.TaskDao;
import com.bridefen.android.down.task.TaskInfo;
import com.bridefen.android.getui.PushReceiver;
import com.bridefen.android.models.Resource;
import com.bridefen.android.models.UserInfo;
import com.bridefen.android.net.request.PreLoginExe;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.online.cache.BookCache;
import com.bridefen.android.online.models.BookManifest;
import com.bridefen.android.online.models.HiddenContentFilter;
import com.bridefen.android.online.models.OnlineKey;
import com.bridefen.android.reader.storage.StoragePaths;
import com.bridefen.android.screen.act.HomeActivity;
import com.bridefen.android.screen.callback.ResultCallback;
import com.bridefen.android.screen.download.AccountHelper;
import com.bridefen.android.screen.download.ActivityLauncher;

import java.util.List;

public class StartActivity extends Activity implements StartPageDialog.StartPageListener{
    private static final String TAG = "StartActivity";
    private RelativeLayout rootLayout;
    /**
     * True between onPause and onResume; while set, handleConfig only records configPending.
     */
    private boolean paused;
    /**
     * Filled by the login success or the fallback result, and read by handleConfig once the splash
     * ad ends.
     */
    private UserInfo startConfig;
    /**
     * Marks that handleConfig arrived while paused; onResume clears it and replays handleConfig
     * once.
     */
    private boolean configPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_start_root);
        initPush();
        // loadDownloads ends by calling requestConfig, so the config request starts only after the
        // download scan.
        loadDownloads();
    }
    
    /**
     * A task is skipped unless it has both an online key and a hidden filter; only an exact
     * progress string "100" marks it extracted, so "99" or "100.0" leaves it unchanged.
     */
    private void loadDownloads(){
		List<TaskInfo> finishedTasks = TaskDao.findFinishedFromDb();
		if(finishedTasks!=null&&finishedTasks.size()>0){
    		for (TaskInfo taskInfo : finishedTasks) {
    			OnlineKey onlineKey = BookCache.getOnlineKey(taskInfo.getTaskId());
				if(onlineKey!=null){
					HiddenContentFilter hiddenFilter = BookCache.getHiddenFilter(taskInfo.getTaskId(), StoragePaths.shelfDir);
					if(hiddenFilter != null){
						BookManifest mainfest = new BookManifest();
						mainfest.init(StoragePaths.shelfDir,taskInfo.getTaskId(), hiddenFilter);
						String progress = mainfest.getProgress();
						if(!StringUtil.isBlank(progress)){
							if(progress.equals("100")){
								TaskDao.updateExtract(this, taskInfo, true);
							}
						}
					}
				}
			}
		}
		requestConfig();
    }
    
    private void initPush() {		
		startService(new Intent(this, PushReceiver.class));
		PushManager.getInstance().initialize(this.getApplicationContext());
		Log.e(TAG, "PushManager initializing sdk...");	
	}

    private void onConfigReady(){
        showSplashAd();
    }

    /**
     * The callback's two branches lead to different paths: success goes through the splash ad, and
     * failure ends in home or the fallback request.
     */
    private void requestConfig() {
		Log.e(TAG, "33333333333333333333333333333333333333333333333333333333");
    	AccountHelper.autoLogin(this.getApplicationContext(), new ResultCallback(){
			@Override
			public void onSuccess(UserInfo user) {
				 startConfig = user;
				 onConfigReady();
			}

			@Override
			public void onFailure(Resource error) {
				// Error id -200 goes straight to home with the shelf selected; any other id
				// retries through fetchFallbackConfig.
				if (error.getId() == -200) {
					openHome(true);
				} else {
					fetchFallbackConfig();
				}
			}
    	});
    }

    /**
     * Expects a non-null config. It is reached from the ad-finish callback, from StartHandler
     * message 1 and from the onResume replay.
     */
    private void handleConfig(UserInfo config){
        if(!paused){
            if(config.getAd() != null && !StringUtil.isBlank(config.getAd().getUrl())){
    	        new StartPageDialog(this, config.getAd().getUrl()).setListener(this);
            }else{
            	openHome(false);
            }
        }else{
            configPending = true;
        }
    }

    /**
     * Unlike the login path, this result shows no splash ad and does not check paused.
     */
    private void fetchFallbackConfig() {
        new PreLoginExe(this, new ResultListener() {
            @Override
            public void onResult(Object result) {
                startConfig = (UserInfo) result;
                if (startConfig.getAd() != null && !StringUtil.isBlank(startConfig.getAd().getUrl())) {
                    new StartPageDialog(StartActivity.this,
                    		startConfig.getAd().getUrl()).setListener(StartActivity.this);
                } else {
                	openHome(false);
                }
            }

            @Override
            public void onError(Resource error) {
                ToastUtil.show(error.getTitle());
    			// After the error toast, home opens on the shelf tab, just as for the -200 login
    			// error.
    			openHome(true);
            }

			@Override
			public void onEmpty() {
				
			}

        }).start();
    }

    /**
     * The ad view fills the root layout; the ad id resource must parse as an integer, and
     * AdOpenCallback routes the ad's end to handleConfig.
     */
    private void showSplashAd(){
    	Log.e(TAG, "**********************************************************");
        OpenAdLayout adLayout = new OpenAdLayout(this, new StartHandler());
        adLayout.setAdID(Integer.parseInt(this.getString(R.string.ad_id_for_start)));
        adLayout.setOnAdOpenListener(new AdOpenCallback());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(adLayout, lp);
    }
    
    /**
     * Both branches call finish, so pressing back from home does not return to this screen; the
     * shelf branch passes the pair intent_k = intent_v_shelf to ActivityLauncher.
     */
    private void openHome(boolean isShelf){
    	
		if(isShelf){
			
			Pair<String, String> defaultSelection = new Pair<String, String>();
			defaultSelection.setFirst("intent_k");
			defaultSelection.setSecond("intent_v_shelf");
			
			ActivityLauncher.startWithParams(this, HomeActivity.class, new Pair[]{defaultSelection});
			finish();
    	}else{
    		ActivityLauncher.start(this, HomeActivity.class);
    		finish();
    	}
    }
  
    class AdOpenCallback implements OpenAdLayout.OpenAdListener {

        @Override
        public void onFinish() {
            handleConfig(startConfig);
        }

    }
    
    @Override
    public void onConfirm() {
    	openHome(false);
    }

    @SuppressLint("HandlerLeak")
    class StartHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    handleConfig(startConfig);
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
		ThirdAdDispatcher.onResume(this);
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageName("StartActivity");
        ThirdAdDispatcher.onPageStart(pageInfo);
        // The replay runs only when resuming from a pause, not on the first onResume after
        // onCreate.
        if(paused){
            paused = false;
            if(configPending){
                configPending = false;
                handleConfig(startConfig);
            }
        }
    }

	@Override
	public void onPause() {
		// Set before super.onPause so any handleConfig call from here on is deferred.
		paused = true;
		super.onPause();
		ThirdAdDispatcher.onPause(this);
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageName("StartActivity");
        ThirdAdDispatcher.onPageEnd(pageInfo);	
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, ": activity onDestroy ...");

    }    
    
}
