/*
 * Turns one layout element whose source is character markup into part of a newspaper page that is
 * bound to a channel's news item. parseContent must run before render, because render reads the
 * textInfo that parseContent builds from the element's source; that step also sets the share and
 * function codes. render finds the channel whose name matches the parsed title and picks a news
 * item by the page number in the first tag. It then dispatches on the content type at typeIndex to
 * a text, image, action or share item. Views go into PaperCache holders keyed by title and page,
 * and tappable areas get an overlay that opens the channel page in PaperReader.
 */
package com.bridefen.android.vcpaper;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bridefen.android.models.Channel;
import com.bridefen.android.models.ChannelList;
import com.bridefen.android.models.NewsItem;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.layout.ContentLayoutItem;
import com.bridefen.android.reader.layout.LayoutItem;
import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.model.Frame;
import com.bridefen.android.reader.model.ImageItem;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.model.MediaElement;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.vcpaper.data.ChannelData;
import com.bridefen.android.vcpaper.data.ChannelInfo;
import com.bridefen.android.vcpaper.model.FunctionType;
import com.bridefen.android.vcpaper.menu.ActionLink;
import com.bridefen.android.vcpaper.menu.PaperImageItem;
import com.bridefen.android.vcpaper.menu.ShareLayoutItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TextLayoutPaper extends LayoutItem implements View.OnTouchListener {
	public static final String TAG = "TextLayoutPaper";
	private ImageItem element;
	private ChannelData textInfo;
	/**
	 * Position in textInfo's image list of the content type to render. It starts at 0 and only
	 * moves forward, when a picture fails to load.
	 */
	private int typeIndex = 0;
	private Context context;
	/**
	 * Zero-based news index: one less than the page number taken from a tag. After each text or
	 * image branch it is overwritten with the pageIndex reported by the rendered child item.
	 */
	private int pageIndex;
	private ChannelList channels;
	/**
	 * Both codes are filled in by parseContent and read later by render. If no keyword matches,
	 * each keeps its earlier value, which starts at 0.
	 */
	private int functionType;
	private String targetPage;
	private int shareType ;
	
	public TextLayoutPaper(ImageItem element) {
		this.element = element;
	}
	
	/**
	 * Returns null when the element has no area, and an empty ChannelData when the source type is
	 * not "char". Otherwise it splits the source on '>' and treats each segment as a leading
	 * marker character, a name, and an optional "#tag". Example: "<栏目#Sports><x#2>" gives the
	 * title "Sports", the image "x" and the tag "2". String.split drops the trailing empty
	 * segment.
	 */
	public ChannelData parseContent() {
		if (element.getWidth() < 1 || element.getHeight() < 1)
			return null;
		textInfo = new ChannelData();
		if(!element.getSourceType().equals("char"))
			return textInfo;
		
		String source = element.getSource().trim();
		if(source.startsWith("<栏目")) {
			String[] params = source.split(">");
			// In the first segment only the part after '#' is kept, as the title. The later
			// segments each add one image and one tag, so images and tags line up only when every
			// later segment has a '#'.
			int index = params[0].indexOf("#");
			if(index != -1) {
				textInfo.setTitle(params[0].substring(index + 1, params[0].length()));
			}
			for(int i = 1; i < params.length; i++) {
				index = params[i].indexOf("#");
				if(index != -1) {
					textInfo.addImage(params[i].substring(1, index));
					textInfo.addTag(params[i].substring(index + 1, params[i].length()));
				}
			}
		}else if(source.startsWith("<微博")) {
			textInfo.addImage("微博");
			if(source.contains("sina"))
				shareType = 4;
			else if(source.contains("qq"))
				shareType = 6;
		}else if(source.startsWith("<微信")) {
			textInfo.addImage("微信");
			if(source.contains("weixin"))
				shareType = 1;
		}else if(source.startsWith("<分享")) {
			textInfo.addImage("分享");
			if(source.contains("default"))
				shareType = 0;
		}else if(source.startsWith("<功能")) {
			textInfo.addImage("功能");
			if(source.contains("刷新"))
				functionType = FunctionType.REFRESH;
			else if(source.contains("收藏"))
				functionType = FunctionType.FAVORITE;
			else if(source.contains("搜索"))
				functionType = FunctionType.SEARCH;
			else if(source.contains("查看评论"))
				functionType = FunctionType.VIEW_COMMENTS;
			else if(source.contains("撰写评论"))
				functionType = FunctionType.POST_COMMENT;
				
		}
		else {
			// For a generic source, a segment without '#' still adds an image (its text after the
			// first character) but no tag. This can leave the tag list shorter than the image
			// list, which is why the time branch checks the tag count before reading it.
			String[] params = source.split(">");
			for(int i = 0; i < params.length; i++) {
				int index = params[i].indexOf("#");
				if(index != -1) {
					textInfo.addImage(params[i].substring(1, index));
					textInfo.addTag(params[i].substring(index + 1, params[i].length()));
				}else
					textInfo.addImage(params[i].substring(1, params[i].length()));
			}
		}
		
		return textInfo;
		
	}
	@Override
	public boolean render(Context context, AbsoluteLayout pageLayout,
			ReaderConfig config, LoadOptions options) {
		this.context = context;
		ItemViewHolder holder = null;
		// A channel is matched by case-insensitive name equality with the title, and the loop
		// stops at the first match. Its first tag is read as a 1-based page number. For example,
		// the tag "3" gives pageIndex 2, the third news item. A tag that is not a number leaves
		// pageIndex unchanged.
		channels = config.getChannelData();
		
		NewsItem page = null;
		if(channels != null && channels.getTotal() > 0){
			for(Channel channel: channels.getChannels()) {
				if(channel.getName().equalsIgnoreCase(textInfo.getTitle())) {
					if(textInfo.getTags().size() > 0) {							
						try{
							setPageIndex(new Integer(textInfo.getTags().get(0)) - 1);
						}catch(NumberFormatException ne) {
						}catch(Exception e) {}
					}
					if(getPageIndex() < 0) // 页码无效时不取新闻
						break;
					// page stays null unless the channel's news list is long enough for pageIndex.
					// Each branch below then falls back to an empty source.
					if(channel.getMeta() != null && channel.getMeta().getNews() != null 
						&&channel.getMeta().count > 0 &&
						channel.getMeta().getNews().size() > 0 &&
						channel.getMeta().getNews().size() > getPageIndex()) {
						page = channel.getMeta().getNews().get(getPageIndex());
					}
					break;
				}
			}
			
		}
		// Each title has its own map of views keyed by page index, so later renders of the same
		// title and page reuse the same holder. When pageIndex is -1, the holder is not cached.
		if(getPageIndex() != -1) {
			if(!PaperCache.getHolders().containsKey(textInfo.getTitle())) {
				Map<Integer , ItemViewHolder> holders = new HashMap<Integer, ItemViewHolder>();
				holder = new ItemViewHolder();
				holders.put(getPageIndex(), holder);
				PaperCache.getHolders().put( textInfo.getTitle(), holders);
			}else {
				Map<Integer , ItemViewHolder> holders = PaperCache.getHolders().get(textInfo.getTitle());
				if(holders.containsKey(getPageIndex())) {
					holder = holders.get(getPageIndex());
				}else {
					holder = new ItemViewHolder();
					holders.put(getPageIndex(), holder);
				}
			}
		}
		// When pageIndex is -1 the holder is a fresh object that PaperCache never stores.
		if(holder == null)
			holder = new ItemViewHolder();
		if(textInfo.getImages().size() == 0)
			return false;
		// Each text branch renders a copy of the element with the chosen news field as its source,
		// so the shared element keeps its original source for later renders and for setClick.
		if(textInfo.getImages().get(typeIndex).equals(context.getString(R.string.content_type__title))) {
			ImageItem element = new ImageItem();
			element.copyFrom(this.element);
			if(page == null)
				element.setSource("");
			else
				element.setSource(page.getName());
			ContentLayoutItem layoutItem = new ContentLayoutItem(element);
			layoutItem.render(context, pageLayout, config, options);
			// An overlay click target is added only when the page layout is not tagged
			// "contentPage".
			if(pageLayout.getTag(R.id.tag_second) == null || !pageLayout.getTag(R.id.tag_second).equals("contentPage")) {
				setClick(pageLayout, config, getPageIndex());
			}
			// tag_third holds the line budget. The title view stores 0 here and the abstract view
			// stores maxLine.
			layoutItem.getTextView().setTag(R.id.tag_third, 0);
			holder.setSummary(layoutItem.getTextView());
			setPageIndex(layoutItem.getPageIndex());
					
		}else if(textInfo.getImages().get(typeIndex).equals(context.getString(R.string.content_type__shorttitle))) {
			ImageItem element = new ImageItem();
			element.copyFrom(this.element);
			if(page == null || page.getShortName() == null)
				element.setSource("");
			else
				element.setSource(page.getShortName());
			ContentLayoutItem layoutItem = new ContentLayoutItem(element);
			layoutItem.render(context, pageLayout, config, options);
			holder.setSource(layoutItem.getTextView());
			if(pageLayout.getTag(R.id.tag_second) == null || !pageLayout.getTag(R.id.tag_second).equals("contentPage")) {
				setClick(pageLayout, config, getPageIndex());
			}
			setPageIndex(layoutItem.getPageIndex());
		
		}else if(textInfo.getImages().get(typeIndex).equals(context.getString(R.string.content_type__author))) {
			ImageItem element = new ImageItem();
			element.copyFrom(this.element);
			if(page == null)
				element.setSource("");
			else
				element.setSource(page.getAuthor());
			ContentLayoutItem layoutItem = new ContentLayoutItem(element);
			layoutItem.render(context, pageLayout, config, options);
			holder.setAuthor(layoutItem.getTextView());
			setPageIndex(layoutItem.getPageIndex());
			
		}else if(textInfo.getImages().get(typeIndex).equals(context.getString(R.string.content_type__time))) {
			// The time branch reads its own page number from the tag at typeIndex. The tag "0"
			// gives -1, so today's date is shown in yyyy-MM-dd form and no date view is put into
			// the holder.
			if(textInfo.getTags().size() > typeIndex) {
				try{
					setPageIndex(new Integer(textInfo.getTags().get(typeIndex)) - 1);
				}catch(NumberFormatException ne) {}
			}
			ImageItem element = new ImageItem();
			element.copyFrom(this.element);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			if(getPageIndex() == -1)
				element.setSource(formatter.format(new Date()));
			else if(page == null)
				element.setSource("");
			else
				element.setSource(formatter.format(page.getTime()));
			ContentLayoutItem layoutItem = new ContentLayoutItem(element);
			layoutItem.render(context, pageLayout, config, options);
			if(getPageIndex() != -1)
				holder.setDate(layoutItem.getTextView());
			setPageIndex(layoutItem.getPageIndex());
		
		}else if(textInfo.getImages().get(typeIndex).equals(context.getString(R.string.content_type_abstract))) {
			ImageItem element = new ImageItem();
			element.copyFrom(this.element);
			// The line budget comes from the font size and the box size. If the element's font
			// gives 0, it is computed again at 12pt. A description longer than a positive budget
			// is cut with PaperCache.truncateText.
			int maxLine = PaperCache.calcCharsPerLine(element.getFontSize(), element.getHeight(), element.getWidth(), config.getLineSpacing());
			if(maxLine == 0)
				maxLine = PaperCache.calcCharsPerLine(12.0F, element.getHeight(), element.getWidth(), config.getLineSpacing());
			if(page == null)
				element.setSource("");
			else {
				if(maxLine > 0 && page.getDescription().length() > maxLine ) {
					element.setSource(PaperCache.truncateText(page.getDescription(),  maxLine));
				}else
					element.setSource(page.getDescription());
			}
			ContentLayoutItem layoutItem = new ContentLayoutItem(element);
			layoutItem.render(context, pageLayout, config, options);
			if(pageLayout.getTag(R.id.tag_second) == null || !pageLayout.getTag(R.id.tag_second).equals("contentPage")) {
				setClick(pageLayout, config, getPageIndex());
			}
			layoutItem.getTextView().setTag(R.id.tag_third, maxLine);
			holder.setTitle(layoutItem.getTextView());
			setPageIndex(layoutItem.getPageIndex());
		
		}else if(textInfo.getImages().get(typeIndex).equals(context.getString(R.string.content_type_picture))) {
			// The picture is loaded through a Frame that takes the element's bounds, uses its
			// label as the target, and carries textInfo with position set to the news id, or 0
			// when there is no picture.
			Frame element = new Frame();
			if(page == null || page.getPictureUrl() == null){
				textInfo.setPosition(0);
				element.setSource("");
			}else {
				textInfo.setPosition(page.getId());
				element.setSource(page.getPictureUrl());
				System.out.println(page.getName() + "?"+ page.getPictureUrl());
				Log.e(TAG,page.getName() + "?"+ page.getPictureUrl() );
			}
			element.setLeft(this.element.getLeft());
			element.setTop(this.element.getTop());
			element.setWidth(this.element.getWidth());
			element.setHeight(this.element.getHeight());
			element.setTarget(this.element.getLabel());
			element.setResource(textInfo);
			PaperImageItem imageItem = new PaperImageItem(element);
			// 图片加载失败时改用下一种内容类型
			if(!imageItem.loadImage(context, pageLayout, config, options)) {
				// Because typeIndex is a field, the recursive render repeats the channel lookup
				// and renders the next content type. The advanced index stays in place for any
				// later render of this item.
				if(textInfo.getImages().size() > typeIndex + 1) {
					typeIndex = typeIndex + 1;
					render(context, pageLayout, config, options);
				}
			}
			holder.setThumbnail(imageItem.getImageView());
			if(pageLayout.getTag(R.id.tag_second) == null || !pageLayout.getTag(R.id.tag_second).equals("contentPage")) {
				setClick(pageLayout, config, getPageIndex());
			}
			setPageIndex(imageItem.getPageIndex());
			
		}else if(textInfo.getImages().get(typeIndex).equals(context.getString(R.string.content_type__video))) {
			MediaElement video = new MediaElement();
			video.setHeight(element.getHeight());
			video.setWidth(element.getWidth());
			video.setLeft(element.getLeft());
			video.setTop(element.getTop());
		
		}else if (textInfo.getImages().get(typeIndex).equals(context.getString(R.string.content_type__text))) {
			ImageItem element = new ImageItem();
			element.copyFrom(this.element);
			if(page == null)
				element.setSource("");
			else {
				element.setSource(page.getUrl());
				textInfo.setPosition(page.getId());
			}
			element.setResource(textInfo);
			// The "url" source type hands the news URL to ContentLayoutItem rather than literal
			// text. The news id is kept in textInfo's position.
			element.setSourceType("url");
			ContentLayoutItem layoutItem = new ContentLayoutItem(element);
			layoutItem.render(context, pageLayout, config, options);
			setPageIndex(layoutItem.getPageIndex());
		}else if(textInfo.getImages().get(typeIndex).equals(context.getString(R.string.content_type__faction))) {
			// The action link takes the function code chosen by parseContent together with the
			// matched news item, which may be null.
			ActionLink actionLink = new ActionLink(element, functionType);
			actionLink.setNews(page);
			actionLink.render(context, pageLayout, config, options);
		}else if(textInfo.getImages().get(typeIndex).equals(context.getString(R.string.content_type__blog))) {
			// The three share branches are the same. Each passes the current pageIndex, the parsed
			// shareType and the news item when there is one.
			ShareLayoutItem shareItem = new ShareLayoutItem(element);
			shareItem.setPaper(textInfo);
			shareItem.setPageNumber(pageIndex);
			shareItem.setShareType(shareType);
			if(page != null)
				shareItem.setPage(page);
			shareItem.render(context, pageLayout, config, options);
		}else if(textInfo.getImages().get(typeIndex).equals(context.getString(R.string.content_type__weixin))) {
			ShareLayoutItem shareItem = new ShareLayoutItem(element);
			shareItem.setPaper(textInfo);
			shareItem.setPageNumber(pageIndex);
			shareItem.setShareType(shareType);
			if(page != null)
				shareItem.setPage(page);
			shareItem.render(context, pageLayout, config, options);
		}else if(textInfo.getImages().get(typeIndex).equals(context.getString(R.string.content_type__blog_default))) {
			ShareLayoutItem shareItem = new ShareLayoutItem(element);
			shareItem.setPaper(textInfo);
			shareItem.setPageNumber(pageIndex);
			shareItem.setShareType(shareType);
			if(page != null)
				shareItem.setPage(page);
			shareItem.render(context, pageLayout, config, options);
		}else if(textInfo.getImages().get(typeIndex).equals(context.getString(R.string.content_type__ad))) {
			
		}
		
		// render returns false on every path.
		return false;
	}
	
	/**
	 * Adds a transparent view over the element's bounds. A click handler is attached only when the
	 * context is a PaperReader. The index is captured when the overlay is created, and it is
	 * turned back into a 1-based page number when the page is opened. For example, index 2 opens
	 * page 3.
	 */
	private void setClick(AbsoluteLayout pageLayout, final ReaderConfig config, final int index) {
		View linkView = new View(context);
		pageLayout.addView(linkView, LayoutItem.createLayoutParams(config, element.getLeft(), element.getTop(), element.getWidth(), element.getHeight()));
		if(context instanceof PaperReader) {
			final PaperReader reader = (PaperReader) context;
			linkView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A linked page with the same code and a url equal to the first tag wins
					// immediately. Otherwise the last page with a matching code is used. targetPage
					// is a field, so a value from an earlier click stays in place when nothing
					// matches.
					for(ChannelInfo channelInfo: config.getLinkedPages()) {
						if(channelInfo.getCode().equalsIgnoreCase(textInfo.getTitle())) {
							if(channelInfo.getUrl() != null) {
								// The tag compared here comes from the outer element's resource,
								// not from textInfo.
								if(channelInfo.getUrl().equalsIgnoreCase(element.getResource().getTags().get(0))) {
									targetPage = channelInfo.getName();
									break;
								}
							}
							targetPage = channelInfo.getName();
						}
					}
					if(targetPage != null)
						reader.openChannelPage(targetPage, index + 1);
				}
			});
			linkView.setFocusable(true);
			// onTouch returns false, so the touch is passed on without being consumed and the
			// click and long-click handling still runs.
			linkView.setOnTouchListener(this);
			linkView.setLongClickable(true);
		}
		
	}
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if(context instanceof PaperReader) {
			((PaperReader)context).onTouch(v, e);
		}
		return false;
	}
	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
