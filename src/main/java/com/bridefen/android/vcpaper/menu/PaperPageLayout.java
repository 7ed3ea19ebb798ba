/*
 * Builds one page view from a scaled background image and an overlay. The background comes from
 * the first frame of the Interaction's first section. The overlay places one view for each image
 * slot of that section. Each slot is paired by index with a ChannelItem, whose title picks the
 * slot kind (title, short title, author, date, abstract or picture). The slot's content comes from
 * a NewsItem looked up through ReaderConfig. Each view is also registered on an ItemViewHolder,
 * cached in PaperCache by cover and by zero-based page. Clicking the background inside a
 * PaperReader opens a linked channel page.
 */
package com.bridefen.android.vcpaper.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridefen.android.AppConfig;
import com.bridefen.android.models.NewsItem;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.image.ImageLoader;
import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.mainfile.ReaderManager;
import com.bridefen.android.reader.model.Frame;
import com.bridefen.android.reader.model.ImageItem;
import com.bridefen.android.reader.model.Interaction;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.util.ReaderUtils;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.reader.view.ImageView;
import com.bridefen.android.vcpaper.ItemViewHolder;
import com.bridefen.android.vcpaper.PaperCache;
import com.bridefen.android.vcpaper.PaperReader;
import com.bridefen.android.vcpaper.data.ChannelInfo;
import com.bridefen.android.vcpaper.data.ChannelItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaperPageLayout extends FrameLayout {
	
	private Context context;
	private ImageView pageImage;
	/**
	 * Set by the background click listener and never cleared. If no linked page matches on a later
	 * click, the name from an earlier click is opened again.
	 */
	private String targetPage;
	
	public PaperPageLayout(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Rebuilds all children on every call. index is one-based: lookups and holder keys use index -
	 * 1, while openChannelPage receives index itself. items needs at least as many entries as
	 * section 0 has images, and section 0 needs at least one frame.
	 */
	@SuppressLint("UseSparseArrays")
	public void fillPage(final Interaction interaction,final ReaderConfig config,final int index,List<ChannelItem> items,final LoadOptions options){
		this.removeAllViews();
		final Frame frame = interaction.getSections().get(0).getFrames().get(0);
		final ChannelItem firstItem = items.get(0);
		pageImage = new ImageView(context);
		pageImage.setScaleType(ScaleType.FIT_XY);
		if (context instanceof PaperReader) {
			final PaperReader reader = (PaperReader) context;
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Among linked pages whose code equals the first item's cover, the first one
					// whose URL also matches wins and stops the loop. Otherwise the last code
					// match is kept.
					for (ChannelInfo linkedPage : config.getLinkedPages()) {
						if (linkedPage.getCode().equalsIgnoreCase(firstItem.getCover())){
							if (null != linkedPage.getUrl() && linkedPage.getUrl().equalsIgnoreCase(firstItem.getUrl())) {
								targetPage = linkedPage.getName();
								break;
							}else {
								targetPage = linkedPage.getName();
							}
						}
					}
					if (null != targetPage) {
						reader.openChannelPage(targetPage, index);
					}
					Log.e("循环打印一下indexPage", ""+targetPage);
				}
			};
			pageImage.setOnClickListener(listener);
		}
		
		// getLineSpacing works as the page scale factor. A frame 800 wide at scale 1.5 gives w =
		// 1200, truncated toward zero by the int cast.
		int w = (int)(frame.getWidth() * config.getLineSpacing());
		int h = (int)(frame.getHeight() * config.getLineSpacing());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
		ImageLoader imageLoader = ImageLoader.getInstance(context);
		imageLoader.setPlaceholderResource(R.drawable.vc_reader_paper_default_bitmap);
		imageLoader.displayImage(
			config.getBasePath() + frame.getSource(), 
			config.getBasePath() + frame.getSource(),
			pageImage,null,params.width,params.height,config, null);
		this.addView(pageImage,params);
		com.bridefen.android.reader.view.AbsoluteLayout absLayout = new com.bridefen.android.reader.view.AbsoluteLayout(context);
		int left = frame.getLeft();
		int top = frame.getTop();
		NewsItem page = null;
		for (int i = 0;i < interaction.getSections().get(0).getImages().size();i++) {
			ImageItem image = interaction.getSections().get(0).getImages().get(i);
			
			// Slot positions are taken relative to the frame's top-left corner, then scaled. Image
			// left 150, frame left 100 and scale 2 give x = 100.
			int x = (int)((image.getLeft() - left) * config.getLineSpacing());
			int y = (int)((image.getTop() - top) * config.getLineSpacing());
			int width = (int)(image.getWidth() * config.getLineSpacing());
			int height = (int)(image.getHeight() * config.getLineSpacing());
			android.widget.AbsoluteLayout.LayoutParams parms = new android.widget.AbsoluteLayout.LayoutParams(width, height, x, y);
			ChannelItem item = items.get(i);
			Map<Integer, ItemViewHolder> map;
			ItemViewHolder holder;
			// The NewsItem is looked up with each slot's cover until one is found. After that, the
			// same NewsItem feeds every later slot.
			if (page == null){
				page = config.findChannelItem(index - 1,item.getCover());
			}
			// Holders are cached in two levels, first by cover and then by zero-based page, so
			// each cover and page pair keeps one holder across rebuilds. The holder is created
			// before the empty-title check, so skipped slots still get one.
			if (!PaperCache.getHolders().containsKey(item.getCover())){
				map = new HashMap<Integer,ItemViewHolder>();
				holder = new ItemViewHolder();
				map.put(index - 1, holder);
				PaperCache.getHolders().put(item.getCover(), map);
			}else{
				map = PaperCache.getHolders().get(item.getCover());
				if (map.containsKey(index - 1)){
					holder = map.get(index -1);
				}else{
					holder = new ItemViewHolder();
					map.put(index - 1, holder);
				}
			}
			
			View child = null;
			// A slot with an empty title is skipped; later slots and the overlay layout are
			// still added.
			if(TextUtils.isEmpty(item.getTitle())){
				continue;
			}
			if (item.getTitle().equalsIgnoreCase(context.getString(R.string.content_type__title))) {
				//title
				child = new TextView(context);
				// Line capacity comes from the slot's font size and box size. A result of 0 is
				// retried with font size 12. The name is cut with truncateText only when it is
				// longer than a positive capacity. The capacity is also stored under
				// R.id.tag_third on the view.
				int charsPerLine = PaperCache.calcCharsPerLine(image.getFontSize(), image.getHeight(),image.getWidth(), config.getLineSpacing());
				if (charsPerLine == 0) {
					charsPerLine = PaperCache.calcCharsPerLine(12, image.getHeight(),image.getWidth(), config.getLineSpacing());
				}
				if (page == null){
					((TextView)child).setText("");
				}else{
					if (charsPerLine > 0 && page.getName().length() > charsPerLine) {
						((TextView)child).setText(PaperCache.truncateText(page.getName(), charsPerLine));
					} else {
						((TextView)child).setText(page.getName());
					}
				}	
				((TextView)child).setTag(R.id.tag_third, charsPerLine);
				applyTextStyle(child, image, config);
				// The title slot's view is registered as the holder's summary, and the abstract
				// slot's view below is registered as its title.
				holder.setSummary((TextView) child);
			} else if ((item.getTitle().equalsIgnoreCase(context.getString(R.string.content_type__shorttitle)))) {
				//shortTite
				child = new TextView(context);
				if (page != null && page.getShortName() != null) {
						((TextView)child).setText(page.getShortName());
				}else{
					((TextView)child).setText("");
				}
				holder.setSource((TextView) child);
				applyTextStyle(child, image, config);
			} else if ((item.getTitle().equalsIgnoreCase(context.getString(R.string.content_type__author)))) {
				//author
				child = new TextView(context);
				if (page == null){
					((TextView)child).setText("");
				}else{
					((TextView)child).setText(page.getAuthor());
				}		
				holder.setAuthor((TextView) child);
				applyTextStyle(child, image, config);
			}else if ((item.getTitle().equalsIgnoreCase(context.getString(R.string.content_type__time)))) {
				//date
				child = new TextView(context);
				// A URL of "-1" shows today's date as yyyy-MM-dd. Otherwise the NewsItem time is
				// formatted the same way, or the text is left empty when no NewsItem was found.
				if (!TextUtils.isEmpty(item.getUrl()) && item.getUrl().equalsIgnoreCase("-1")){
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					((TextView)child).setText(dateFormat.format(new Date()));
				} else {
					if (page == null){
						((TextView)child).setText("");
					}else{
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						((TextView)child).setText(dateFormat.format(page.getTime()));
					}	
				}
				holder.setDate((TextView) child);
				applyTextStyle(child, image,config);
			} else if ((item.getTitle().equalsIgnoreCase(context.getString(R.string.content_type_abstract)))) {
				//abstract
				child = new TextView(context);
				// Uses the same capacity and truncation rule as the title slot, applied to the
				// description.
				int charsPerLine = PaperCache.calcCharsPerLine(image.getFontSize(), image.getHeight(),image.getWidth(), config.getLineSpacing());
				if (charsPerLine == 0) {
					charsPerLine = PaperCache.calcCharsPerLine(12, image.getHeight(),image.getWidth(), config.getLineSpacing());
				}
				if (page == null) {
					((TextView)child).setText("");
				} else {
					if (charsPerLine > 0 && page.getDescription().length() > charsPerLine) {
						((TextView)child).setText(PaperCache.truncateText(page.getDescription(),charsPerLine));					
					} else {
						((TextView)child).setText(page.getDescription());
					}
				}
				((TextView)child).setTag(R.id.tag_third, charsPerLine);
				holder.setTitle((TextView) child);
				applyTextStyle(child, image, config);
			} else if ((item.getTitle().equalsIgnoreCase(context.getString(R.string.content_type_picture)))) {
				//picture
				child = new ImageView(context);
				((ImageView)child).setScaleType(ScaleType.FIT_XY);
				((ImageView)child).setImageResource(R.drawable.vc_reader_paper_default_bitmap);				
				ImageItem scopy = new ImageItem();
				scopy.copyFrom(image);
				// The remote picture is cached under the app directory by NewsItem id, so the
				// directory is created first if it is missing. Without a picture URL, the default
				// drawable stays.
				if (page != null && page.getPictureUrl() != null) {
					File file =new File(AppConfig.getAppDir(context));
					if  (!file.exists()){
						file.mkdirs();
					}
			
					imageLoader.displayImage(AppConfig.getAppDir(context) + "/"+ page.getId(), page.getPictureUrl(), (ImageView) child, null, parms.width, parms.height, null, null);
				} else {
					scopy.setSource("");
				}
				holder.setThumbnail((ImageView) child);
			} 
			
			// A title that matches none of the kinds leaves child null, and nothing is added for
			// that slot.
			if (child != null) {
				absLayout.addView(child,parms);
			}
		}
		// Added after the background, so FrameLayout draws the overlay on top of it.
		this.addView(absLayout);
		
	
	}
	
	/**
	 * Text color comes from borderColor with tooltip. Size in pixels is font size × dpi / 96 ×
	 * scale; for example, 12 at 192 dpi and scale 1 gives 24 px. When the font size is not
	 * positive, the reader default size is used instead.
	 */
	private View applyTextStyle(View textView,ImageItem textItem,ReaderConfig config) {
		((TextView)textView).setTextColor(
			ReaderUtils.parseColor(textItem.getBorderColor(), textItem.getTooltip()));
		if(textItem.getFontSize() > 0) {
			((TextView)textView).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textItem.getFontSize() * ReaderManager.dpi / 96 * config.getLineSpacing());
		} else {
			((TextView)textView).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					com.bridefen.android.reader.mainfile.ReaderConfig.defaultFontSize * ReaderManager.dpi / 96 * config.getLineSpacing());
		}
		// An empty fill or "0x000000" gives a fully transparent background. Any other value is
		// parsed together with the caption.
		if(!textItem.getFillColor().equals("")) {
			if (textItem.getFillColor().equalsIgnoreCase("0x000000")) {
				textView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			} else {
				textView.setBackgroundColor(
						ReaderUtils.parseColor(textItem.getFillColor(), textItem.getCaption()));
			}
		} else {
			textView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		}
		return textView;
	}
}
