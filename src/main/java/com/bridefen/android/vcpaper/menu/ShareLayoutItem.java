/*
 * Places a tappable image on a reader page that shares a news item's picture. On tap it resolves
 * the NewsItem from the channel data and page number, then finds the picture's file in a temp
 * directory by name. It hands that path to a ShareSDK platform chosen by the shareType code, or
 * opens ShareReadActivity for code 0. paper, pageNumber and shareType must be set before a tap.
 * page may be preset; otherwise it is resolved on the first tap and kept. ShareListener only logs
 * share outcomes.
 */
package com.bridefen.android.vcpaper.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bridefen.android.AppConfig;
import com.bridefen.android.models.NewsItem;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.layout.LayoutItem;
import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.model.ImageItem;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.reader.view.ImageView;
import com.bridefen.android.vcpaper.data.ChannelData;
import com.bridefen.share.popu.ShareReadActivity;

import java.io.File;
import java.util.HashMap;

public class ShareLayoutItem extends LayoutItem{
	private ChannelData paper;
	private int pageNumber;
	private ImageItem item;
	private NewsItem page;
	/**
	 * Selects the target in onClick. 0 opens ShareReadActivity; 1, 2, 4, 5, 6, 7, 9 and 10 each
	 * pick a platform; any other value does nothing.
	 */
	private int shareType;
	
	public ShareLayoutItem(ImageItem item){
		setItem(item);
	}
	
	private static String TAG = "NewsShareLayoutItem";
	
	/**
	 * Adds the view at the item's scaled position and wires up the tap. Returns false in every
	 * case.
	 */
	@Override
	public boolean render(final Context context, AbsoluteLayout abs, final ReaderConfig config,LoadOptions options) {
		ImageView view = new ImageView(context);
		abs.addView(view,createLayoutParams(config,item.getLeft(),item.getTop(),item.getWidth(),item.getHeight()));
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("onClick 分享");
				String path = "";
				// The lookup runs only while page is null, so a NewsItem found once is reused on
				// later taps. paper must be set by then.
				if (page == null){
					page = config.findChannelItem(pageNumber, paper.getTitle());
				}
				if (page == null){
					Toast.makeText(context, context.getString(R.string.news_content_no_existent), Toast.LENGTH_SHORT).show();
				} else {
					// The picture file is searched for under a hidden folder named after the
					// NewsItem id, inside the temp directory.
					String tempPath =  AppConfig.getTempDir(context) + "/."+ page.getId();
					String pictureUrl = Uri.decode(page.getPictureUrl());
					// The file name is the text after the last "=" in the decoded URL:
					// "...?name=a.jpg" gives "a.jpg". With no "=", it is the whole URL. If the
					// name is empty, path keeps its initial value; otherwise it takes whatever
					// findFile returns.
					String imgName = pictureUrl.substring(pictureUrl.lastIndexOf("=")+1);
					
					if (!TextUtils.isEmpty(imgName)){
						path = findFile(tempPath,imgName);
					}
					if (com.bridefen.android.reader.mainfile.ReaderConfig.isPhone) {
						((Activity) context).overridePendingTransition(R.anim.push_left_in, 0);
					} else {
						((Activity) context).overridePendingTransition(R.anim.fade_in, 0);
					}
					// The SDK is initialised on every tap, before any platform is fetched.
					ShareSDK.initSDK(context);
					if(shareType==1){
						Wechat.ShareParams sp = new Wechat.ShareParams();
						sp.setShareType(Platform.SHARE_IMAGE);
						sp.setImagePath(path);
						Platform weChat =ShareSDK.getPlatform(Wechat.NAME);
						weChat.setPlatformActionListener(new ShareListener());
						weChat.share(sp);
					}
					if (shareType == 2) {
						WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
						sp.setShareType(Platform.SHARE_IMAGE);
						sp.setImagePath(path);
						Platform moments =ShareSDK.getPlatform(WechatMoments.NAME);
						moments.setPlatformActionListener(new ShareListener());
						moments.share(sp);
					}
					
					if(shareType==4){
						SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
						sp.setShareType(Platform.SHARE_IMAGE);
						sp.setImagePath(path);
						Platform weibo =ShareSDK.getPlatform(SinaWeibo.NAME);
						weibo.setPlatformActionListener(new ShareListener());
						// Only this platform checks for an installed client. Without one, a toast
						// is shown and nothing is shared.
						if(weibo.isClientValid()){
							weibo.share(sp);
						}else{
							Toast.makeText(context, "请安装新浪微博客户端", Toast.LENGTH_LONG).show();
						}
	
					}
					
					if (shareType == 5) {
				 		Platform qZone = ShareSDK.getPlatform(QZone.NAME);
				 		QZone.ShareParams sp = new QZone.ShareParams();
						sp.setShareType(Platform.SHARE_IMAGE);
						sp.setImagePath(path);
						qZone.setPlatformActionListener(new ShareListener());
						qZone.share(sp);
					}
					if(shareType==6){
						QQ.ShareParams sp = new QQ.ShareParams();
						sp.setShareType(Platform.SHARE_IMAGE);
						sp.setImagePath(path);
						Platform qq =ShareSDK.getPlatform(QQ.NAME);
						qq.setPlatformActionListener(new ShareListener());
						qq.share(sp);
					}
					if (shareType == 7) {
						// The email share sets a fixed text and no share type.
						Email.ShareParams sp = new Email.ShareParams();
						sp.setImagePath(path);
						sp.setText("示例出版社");
						Platform email = ShareSDK.getPlatform(Email.NAME);
						email.setPlatformActionListener(new ShareListener()); // 设置分享事件回调
						email.share(sp);
					}
					if(shareType==9){
						Facebook.ShareParams sp = new Facebook.ShareParams();
						sp.setShareType(Platform.SHARE_IMAGE);
						sp.setImagePath(path);
						Platform facebook =ShareSDK.getPlatform(Facebook.NAME);
						facebook.setPlatformActionListener(new ShareListener());
						facebook.share(sp);
					}
					if(shareType==10){
						Twitter.ShareParams sp = new Twitter.ShareParams();
						sp.setShareType(Platform.SHARE_IMAGE);
						sp.setImagePath(path);
						Platform twitter =ShareSDK.getPlatform(Twitter.NAME);
						twitter.setPlatformActionListener(new ShareListener());
						twitter.share(sp);
					}
					// Code 0 skips the SDK and passes the path as the "path" extra.
					if (shareType == 0) {
						Intent intent = new Intent();
						intent.setClass(context, ShareReadActivity.class);
						intent.putExtra("path", path);
						context.startActivity(intent);
					}
				}
			}
		});
		return false;
	}
	
	

	/**
	 * Shared by all findFile calls, including recursive ones, and never reset. A search with no
	 * match therefore returns the last match from any earlier call, or the initial value.
	 */
	String imagePath = "";
	/**
	 * Depth-first search. Files in listing order match when their absolute path ends with imgName,
	 * each subdirectory is searched recursively, and the first hit stops the loop. Because it is a
	 * suffix test, "a.jpg" also matches "data.jpg". A missing or unreadable directory returns
	 * imagePath at once.
	 */
	public String findFile(String path,String imgName){
		File root = new File(path);
		File[] files = root.listFiles();
		if (files == null) return imagePath;
		for (int i = 0;i < files.length;i++){
			if (files[i].isFile()){
				if (files[i].getAbsolutePath().endsWith(imgName)){
					imagePath = files[i].getAbsolutePath();
					break;
				}
			} else {
				String tempPath = findFile(files[i].getAbsolutePath(),imgName);
				if (tempPath.endsWith(imgName)){
					imagePath = tempPath;
					break;
				}
			}
		}
		return imagePath;
	}
	
	public ChannelData getPaper() {
		return paper;
	}

	public void setPaper(ChannelData paper) {
		this.paper = paper;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	
	public ImageItem getItem() {
		return item;
	}
	
	public void setItem(ImageItem item) {
		this.item = item;
	}
	
	public NewsItem getPage() {
		return page;
	}
	
	public void setPage(NewsItem page) {
		this.page = page;
	}
	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	/**
	 * Logs each platform callback with its action code under TAG. It neither notifies the user nor
	 * retries.
	 */
	public class ShareListener implements PlatformActionListener {
		 
		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			Log.i(TAG, "onComplete---" + action);
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			Log.i(TAG, "onError---" + action);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Log.i(TAG, "onCancel---" + action);
		}

	}
}
