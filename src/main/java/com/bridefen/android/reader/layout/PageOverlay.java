/*
 * Shows a hidden page as a transparent, full-size layer on the Reader's current layout, filled by
 * the reader's renderLayout and buildPageLayout, and later takes the layer away. Every close path
 * in this class pairs removeOverlay with reader.goBackToPrevious, whether it starts from the
 * layout's hide callback or from a tap on the layer. The page name is the page id and identifies
 * the overlay to callers.
 */
package com.bridefen.android.reader.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.model.BookInfo;
import com.bridefen.android.reader.model.PageDtd;
import com.bridefen.android.reader.view.AbsoluteLayout;

/**
 * 隐藏页面的覆盖层.
 *
 */
public class PageOverlay {
	private PageDtd pageData;
	Reader reader;
	public AbsoluteLayout overlayLayout;
	private String pageName;
	
    public PageOverlay(  Context context,AbsoluteLayout layout, ReaderConfig config, PageDtd pageData) {
    	
    	reader = (Reader)context;
    	this.pageData =  pageData;
    	this.setPageName(pageData.getPageId());
    	overlayLayout =new AbsoluteLayout(context);
    	overlayLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
    	overlayLayout.setHidePageCallBack(new HidePageCallback() {
			@Override
			public void onPageHidden() {
				removeOverlay();
				reader.goBackToPrevious();
			}
		});
    	if(context instanceof Reader){
    		 // The page is rendered and the touch listener attached only after the layer is on
    		 // Reader.currentLayout.
    		 Reader.currentLayout.addView(overlayLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
    		 reader.renderLayout(pageData, overlayLayout); 
    		 reader.buildPageLayout(pageData, reader.pageScroll, overlayLayout);
    		 attachTouchListener();
    	}
    }
    
    public void attachTouchListener(){
    	// Tap-to-close is installed only when no panel has the type hiddenPage (in any case);
    	// pages with such a panel close through that panel's button.
    	boolean hasHidePage = false;
    	for (BookInfo panel : pageData.getPanels()) {
    		if(panel.getType().equalsIgnoreCase("hiddenPage")){
    			hasHidePage = true;
    			break;
    		}
    		
    	}
    	if(!hasHidePage){
    		overlayLayout.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				boolean returnValue =false;
    				switch(event.getAction()){
    				  // Consuming ACTION_DOWN is what lets the layer receive the later ACTION_UP.
    				  // UP closes the page, then falls through to the MOVE case, which does
    				  // nothing, and returns false.
    				  case  MotionEvent.ACTION_DOWN:
    					  returnValue = true;
    					  break;
    				  case  MotionEvent.ACTION_UP:
    					  removeOverlay();
    					  reader.goBackToPrevious();
    				case MotionEvent.ACTION_MOVE:
    					//滑动事件
    					break;
    				}
    				return returnValue;
    			}

    		});
    	}
    }

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
	
    /**
     * Setting overlayLayout to null makes later calls do nothing, so the callback, the touch
     * listener and the hidden-page button can each call this.
     */
    public void removeOverlay(){
    	 if(overlayLayout!=null){
    		 Reader.currentLayout.removeView(overlayLayout);
    		 overlayLayout.removeAllViews();
    		 overlayLayout = null;
    	 }
    	 
    }
}
