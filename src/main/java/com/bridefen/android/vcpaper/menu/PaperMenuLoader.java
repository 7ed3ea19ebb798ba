/*
 * Loads a menu page description from the file named by menuFileName under the configured base path
 * and renders it into the title layout of the current pager view. showPageTitleMenu calls loadBook
 * first, and loadBook keeps the parsed PageDtd on the shared instance, marking it with level 1 so
 * later calls skip parsing. When the file is absent or the asset stream is null, book becomes null
 * and showPageTitleMenu returns false. The text view of the first image whose source holds the
 * title marker is kept in a static field, so setTitleText can change the title later.
 */
package com.bridefen.android.vcpaper.menu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.common.BitmapCache;
import com.bridefen.android.reader.layout.ContentLayoutItem;
import com.bridefen.android.reader.layout.LayoutConfig;
import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.mainfile.ReaderManager;
import com.bridefen.android.reader.model.ImageItem;
import com.bridefen.android.reader.model.PageDtd;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.parser.OpfParser;
import com.bridefen.android.reader.util.AssetUtils;
import com.bridefen.android.reader.view.AbsoluteLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PaperMenuLoader {
	
	/**
	 * Created lazily by getInstance; the constructor is also public, so other instances can exist
	 * alongside this one.
	 */
	private static PaperMenuLoader instance = null;
	
	private String menuFileName = "bridefen_vcpaper_menu.xml";
	
	private PageDtd book;
	
	/**
	 * Static, so setTitleText works without an instance; stays null until a matching image is
	 * rendered or setTitleView is called.
	 */
	private static TextView titleView;
	
	public static PaperMenuLoader getInstance() {
		if (instance == null) {
			instance = new PaperMenuLoader();
		}
		return instance;
	}
	
	public boolean showPageTitleMenu(Context context, LayoutConfig config) {
		
		// 1. 加载菜单
		loadBook(config, context);
		
		// loadBook sets book to null when the menu file is missing or the asset stream is null, so
		// there is nothing to render.
		if(null == this.book) {
			return false ;
		}
		// 2. 加载页面菜单
		this.book.setIndexPath("Application/x-BrideFen-Hidden");
		this.book.setPageId(BitmapCache.menuTag);
		
		// The title container is looked up in the pager layout held by ReaderManager; without it
		// there is nowhere to render the menu.
		AbsoluteLayout titleLayout = (AbsoluteLayout) ReaderManager.getInstance().getViewPagerLayout().findViewById(R.id.title_layout);
		
		if (titleLayout == null) {
			return false;
		}
		
		if (context instanceof Reader) {
			// The binding height is scaled by line spacing and truncated, e.g. a height of 40 with
			// spacing 1.5 gives 60 pixels.
			titleLayout.getLayoutParams().height = (int)(this.book.getBinding().getHeight() * config.getLineSpacing());
			
			
			//  3. 渲染页面
			Reader reader = (Reader) context;
			reader.renderLayout(this.book, titleLayout);

			// Only the first image whose source contains the title marker is rendered as its own
			// ContentLayoutItem, and its text view becomes titleView; images with an empty source
			// are skipped.
			for (ImageItem image : this.book.getImageList()) {
				if (TextUtils.isEmpty(image.getSource()) 
						|| !image.getSource().contains("<页面标题>")) {
					continue;
				}
				ContentLayoutItem imageComp = new ContentLayoutItem(image);

				LoadOptions options = new LoadOptions();
				options.setPageId(this.book.getPageId());

				imageComp.render(context, titleLayout, (ReaderConfig) config, options);
				titleView = imageComp.getTextView();
				break;
			}
			
			//  4. 绘制
			reader.buildPageLayout(this.book, reader.pageScroll, titleLayout);
			
			// 5. 添加监听事件			
			titleLayout.setOnClickListener(new View.OnClickListener() {
				
				// The handler does nothing, but setting a listener marks the layout clickable, so
				// taps on it are consumed by the layout.
				@Override
				public void onClick(View view) {	
				}
			});			
			
		} else  {
			return false;
		}

		return true;
	}
	
	
	/**
	 * Source type 1 reads a local file, through AssetStore when loadMode is 1 and directly
	 * otherwise; other source types use AssetStore when loadMode is 1 and app assets otherwise.
	 */
	public void loadBook(LayoutConfig config, Context context) {
		if(null == this.book) {
			this.book = new PageDtd();
		}
		// 已解析过则不再解析
		if(this.book.getLevel() == 1) {
			return;
		}
		
		String path = config.getBasePath();
		
		// 解析菜单
		int loadMode = config.getLoadMode();
		OpfParser parser = new OpfParser();
		
		if(config.getSourceType() == 1) {
			// 若是本地资源，直接装载XML文件
			File menuFile = new File(path + menuFileName);
			if(!menuFile.exists()) {
				// 不存在时
				this.book = null;
				return;
			} else {
				if(loadMode == 1) {
					InputStream menuStream = com.bridefen.android.crypto.AssetStore.openStream(context, config.getSourceType(), config.getCacheDir(), path + menuFileName);					
					this.book = parser.parse(menuStream, this.book);					
				} else {
					// 读取XML文件
					this.book = parser.parse(menuFile, this.book);
				}
			}
		} else {
			// 若是非本地资源，装载在内存或缓存中
			if(loadMode == 1) {
				File menuFile = new File(path + menuFileName);
				if(!menuFile.exists()) {
					// 不存在时
					this.book = null;
					return;
				} else {
					InputStream menuStream = com.bridefen.android.crypto.AssetStore.openStream(context, config.getSourceType(), config.getCacheDir(), path + menuFileName);
					this.book = parser.parse(menuStream, this.book);
				}
			} else {
				// If the asset stream is null, book is set to null and the method returns before
				// marking the level; otherwise the stream is closed after parsing.
				InputStream menuStream = new AssetUtils().openAsset(path + menuFileName, context);
				this.book = parser.parse(menuStream, this.book);
				try {
					if(null == menuStream) {
						this.book = null;
						return;
					} else {
						menuStream.close();
					}					
				} catch (IOException e) {			
					e.printStackTrace();
				}
			}
			
		}
		// Marks the parsed book so the early return above applies on the next call.
		this.book.setLevel(1);
	}
	
	public PaperMenuLoader() {
		
	}

	/**
	 * Does nothing until a title view has been captured or set.
	 */
	public static void setTitleText(String text) {
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	public static TextView getTitleView() {
		return titleView;
	}

	public static void setTitleView(TextView titleView) {
		PaperMenuLoader.titleView = titleView;
	}
}
