/*
 * Hosts the main tabbed screen. It builds an ordered fragment list and hands it, with the tab
 * RadioGroup, to a FragmentSwitcher that shows the fragments in R.id.main_content. It also binds
 * the download and online-reading services and listens for download-status broadcasts. The list
 * order is fixed at shop (0), shelf (1), paper or news (2), settings (3), and both the broadcast
 * listener and onServiceReady cast fragments by those indexes. When the download service
 * connection reports ready, the connection is given to the shop and shelf fragments, and only then
 * are the launch intent's extras acted on. The selected tab index lives in the switcher and is
 * carried through state save and restore.
 */
package com.bridefen.android.screen.act;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.bridefen.android.SessionManager;
import com.bridefen.android.analytics.PageInfo;
import com.bridefen.android.analytics.ThirdAdDispatcher;
import com.bridefen.android.common.Logger;
import com.bridefen.android.common.StringUtil;
import com.bridefen.android.down.DownloadService;
import com.bridefen.android.down.DownloadServiceConnection;
import com.bridefen.android.online.service.OnlineService;
import com.bridefen.android.screen.adapter.FragmentSwitcher;
import com.bridefen.android.screen.broadcast.BroadcastListener;
import com.bridefen.android.screen.download.ReaderServiceConnection;
import com.bridefen.android.screen.fragment.BookNewsFragment;
import com.bridefen.android.screen.fragment.BookShelfFragment;
import com.bridefen.android.screen.fragment.BookShopFragment;
import com.bridefen.android.screen.fragment.PaperFragment;
import com.bridefen.android.screen.fragment.SettingFragment;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.vcpaper.PaperReader;
import com.bridefen.android.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面 Activity
 */
public class HomeActivity extends CommonActivity implements DownloadServiceConnection.ServiceCallback
{
    private FragmentSwitcher fragmentSwitcher;
    /**
     * Order matters: indexes 0 and 1 are cast to BookShopFragment and BookShelfFragment elsewhere,
     * so nothing may be inserted before them.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ReaderServiceConnection onlineConnection;// 在线服务连接
    private DownloadServiceConnection downloadConnection;// 下载服务连接
    private RadioGroup tabMenu;
    
    /**
     * Created on the first getPaperWindow call and returned unchanged on every later call.
     */
    private android.view.Window paperWindow;
    
    private static final String TAG = "HomeActivity";

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_home;
    }

    @Override
    public void initViews()
    {
        fragments.add(new BookShopFragment());
        fragments.add(new BookShelfFragment());
        // Called between the shelf and settings entries, so the paper or news fragment lands at
        // index 2 and settings at index 3.
        initTabs();
        fragments.add(new SettingFragment());

        // Must be found here because initData passes tabMenu to the FragmentSwitcher constructor.
        tabMenu = (RadioGroup) findViewById(R.id.tab_menu);
    }
    
    private void initTabs()
    {
        // Boolean.valueOf yields true only for the text "true" in any letter case; any other value
        // hides the news tab. This flag is read separately from website_pager below, so tab
        // visibility and the fragment chosen for slot 2 are set independently.
        if (Boolean.valueOf(getResources().getString(R.string.website)))
        {
            View updates = findViewById(R.id.tab_menu_news);
            updates.setVisibility(View.VISIBLE);
        }
        else
        {
            View updates = findViewById(R.id.tab_menu_news);
            updates.setVisibility(View.GONE);
        }
        
        boolean pager = Boolean.valueOf(getResources().getString(R.string.website_pager));
        if (pager)
        {
            PaperFragment paper = new PaperFragment();
            paper.setHomeActivity(this);
            fragments.add(paper);
            
        }
        else 
        {
            fragments.add(new BookNewsFragment());
        }
        
    }
    

    @Override
    public void initData()
    {
        // Needs tabMenu from initViews and the complete fragment list. This activity is also
        // passed as the callback of the download connection built in bindDownloadService.
        fragmentSwitcher = new FragmentSwitcher(this, fragments, R.id.main_content, tabMenu);

        bindDownloadService();
        bindOnlineService();
        registerDownloadReceiver();
    }

    // 处理传入的Intent数据
    private void handleIntent()
    {
        Intent intent = getIntent();
        // Nothing is done when the activity was started without extras.
        if (intent == null || intent.getExtras() == null)
        {
            return;
        }
        String key = intent.getStringExtra("intent_k");
        // Only the value "intent_v_shelf" under the key "intent_k" does anything. It clicks the
        // second child of the tab group (index 1), so the tab change takes the same click path as
        // a user tap.
        if (!StringUtil.isBlank(key) && key.equals("intent_v_shelf"))
        {
            View tab = tabMenu.getChildAt(1);
            tab.performClick();
        }
    }
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px 
     */
    private int dpToPx(float dp) {
         // Rounds to the nearest pixel by adding 0.5 before truncating: 45 dp at density 2.0 gives
         // 90.5, returned as 90.
         final float scale = getResources().getDisplayMetrics().density;
         return (int) (dp * scale + 0.5f);
    }
    
   public android.view.Window  getPaperWindow ()
   {
       DisplayMetrics displayMetrics = new DisplayMetrics();
       getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      
       // Leaves room for a 45 dp strip. On a 1920 px tall display at density 2.0 this is 1920 - 90
       // = 1830 px, which is passed to the reader as "height".
       int height = displayMetrics.heightPixels  - dpToPx(45);
       
       // Only the first call starts the reader activity; later calls return the cached window, so
       // the height computed above is used just once.
       if (paperWindow == null)
       {
           
           Intent intent = new Intent(HomeActivity.this, PaperReader.class);
           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           Bundle bundle = new Bundle();
           // 传 User 参数
           bundle.putSerializable("user", SessionManager.getInstance().currentUser);
           bundle.putString("channel_code", getResources().getString(com.bridefen.android.ad.R.string.Channel_Code));
           bundle.putInt("height", height);
           bundle.putBoolean("isNews", true);
           intent.putExtras(bundle);
           // Starts PaperReader through the local activity manager under the id "Test" and keeps
           // the Window it returns.
           paperWindow= getLocalActivityManager().startActivity("Test", intent);
           
           
       }
       
       return paperWindow;
       
       
   }

	private void bindDownloadService()
	{
		downloadConnection = new DownloadServiceConnection(this);
		Intent i = new Intent(HomeActivity.this, DownloadService.class);
		// BIND_AUTO_CREATE starts the service if it is not running. The connection is kept so that
		// onDestroy can unbind it and onServiceReady can hand it to the fragments.
		bindService(i, downloadConnection, Context.BIND_AUTO_CREATE);
	}

	private void bindOnlineService()
	{
		onlineConnection = new ReaderServiceConnection();
		Intent i = new Intent(HomeActivity.this, OnlineService.class);
		bindService(i, onlineConnection, Context.BIND_AUTO_CREATE);
	}

    @Override
    public void bindListeners()
    {

    }

    private void registerDownloadReceiver()
    {
        registerBroadcast(new BroadcastListener()
        {
            @Override
            public void onBroadcast(Intent intent)
            {
                if (intent == null || StringUtil.isBlank(intent.getAction()))
                {
                    return;
                }
                if (intent.getAction().equals("broadcast_action_download_status"))
                {
                    // Missing extras fall back to status 0 and package id -1. The shop fragment
                    // receives both values to select the matching gallery item, and the shelf
                    // fragment is refreshed.
                    int status = intent.getIntExtra("download_status", 0);
                    int pkg_id = intent.getIntExtra("pkg_id", -1);
                    ((BookShopFragment) fragments.get(0)).selectGalleryItem(status, pkg_id);
                    ((BookShelfFragment) fragments.get(1)).refresh();
                }
            }
        }, "broadcast_action_download_status");
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Sets the index before the superclass restores state, so restored fragments see the saved
        // tab; fragmentSwitcher must already exist from initData.
        fragmentSwitcher.selectedIndex = savedInstanceState.getInt("position");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves only the selected tab index, under the same "position" key that
        // onRestoreInstanceState reads back.
        outState.putInt("position", fragmentSwitcher.selectedIndex);
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back on key-up is consumed and routed to the exit confirmation instead of finishing the
        // activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 退出
    private void showExitDialog()
    {
        ConfirmDialog dialog = new ConfirmDialog(HomeActivity.this);
        dialog.setContent("确定退出？");
        dialog.setConfirmListener(new ConfirmDialog.ConfirmDialogListener()
        {
            @Override
            public void onRightClick()
            {
                // Only the right-hand button finishes the activity; the left-hand one does nothing
                // and leaves the screen open.
                finish();
            }

            @Override
            public void onLeftClick()
            {
            }
        });
    }

    @Override
    public void onServiceReady()
    {
        // The download connection is handed to both fragments before handleIntent runs, so a tab
        // switch requested by the launch intent happens with the service already passed on.
        if (fragments.get(0) != null)
        {
            ((BookShopFragment) fragments.get(0)).setDownloadService(downloadConnection);
        }
        if (fragments.get(1) != null)
        {
            ((BookShelfFragment) fragments.get(1)).setDownloadService(downloadConnection);
        }
        handleIntent();
    }
    
    
    @Override
    public void onResume()
    {
        super.onResume();
        // onResume and onPause report page start and page end under the same TAG page name, so
        // each visible period is reported as a pair.
        ThirdAdDispatcher.onResume(this);
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageName(TAG);
        ThirdAdDispatcher.onPageStart(pageInfo);
    };
    
    @Override
    public void onPause()
    {
        super.onPause();
        ThirdAdDispatcher.onPause(this);
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageName(TAG);
        ThirdAdDispatcher.onPageEnd(pageInfo);
    };
    
    
    @Override
    protected void onDestroy()
    {
        // unbindService throws IllegalArgumentException when a connection is not bound. Each
        // unbind is caught and logged separately, so a failure on the download service does not
        // skip the online one.
        super.onDestroy();
        if (downloadConnection != null)
        {
            try
            {
                unbindService(downloadConnection);
            } catch (Exception e)
            {
                Logger.logError(TAG, "下载服务解除错误");
            }
        }
        if (onlineConnection != null)
        {
            try
            {
                unbindService(onlineConnection);
            } catch (Exception e)
            {
                Logger.logError(TAG, "在线阅读服务解除错误");
            }
        }
    }

}
