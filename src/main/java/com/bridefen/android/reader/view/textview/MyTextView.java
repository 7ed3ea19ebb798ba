/*
 * A custom view that draws pre-positioned styled text and supports selecting it with two drag
 * handles. setParagraphList supplies paragraphs of runs whose spans carry their own positions and
 * widths. onDraw paints those spans with per-character letter spacing, and on its first pass
 * records each character's position into paragraphLayouts. A long press uses that record in
 * selectAt to place both handles; later touches drag one handle. Each draw collects the characters
 * between the handles into selectedText and highlights them. Lifting the finger shows
 * SelectionMenu, which reads getText and calls clearSelection.
 */
package com.bridefen.android.reader.view.textview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.util.ReaderUtils;

import java.util.ArrayList;
import java.util.List;

public class MyTextView extends View {
	
	/**
	 * Lower bound for the measured height; zero unless assigned.
	 */
	private float minHeight;
	/**
	 * Multiplier applied to span positions, widths and text sizes when they are measured and
	 * drawn.
	 */
	public float scale = 1f;
	public int contentWidth;
	public int contentHeight;
	
	private List<Paragraph> paragraphs;	
	/**
	 * Filled by the first onDraw only; selectAt reads it, so a long press before the first draw
	 * finds no character.
	 */
	private List<ParagraphLayout> paragraphLayouts = new ArrayList<ParagraphLayout>();
	/**
	 * After the first draw no more positions are recorded, so selection always uses the layout
	 * from that draw.
	 */
	private boolean laidOut;
	/**
	 * Metrics of the paint as last styled; used for line bottoms, decorations and highlight
	 * bounds.
	 */
	private Paint.FontMetrics fontMetrics;
	
	private FontPaint paint;
	private Context context;
	private Bitmap endHandleBitmap;
	private Bitmap startHandleBitmap;
	private SelectionHandle startHandle;
	private SelectionHandle endHandle;
	/**
	 * True from a long press that hits a character until clearSelection.
	 */
	private boolean selecting;
	/**
	 * Last touch point seen outside selection mode; the long-press listener selects there.
	 */
	private float touchX;
	private float touchY;
	public MyTextView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		paint = new FontPaint();
		
        setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only starts a selection when none is active; selecting stays false if the point
				// hits no recorded character.
				if(!selecting){
					selecting = selectAt(touchX, touchY);
				}
		        return true;
		    }
		});
        endHandleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vc_reader_text_select_handle_middle);
        startHandleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vc_reader_text_select_handle_middle);
        // Both handles use one bitmap scaled to 50 by 50 pixels, matching the 50-pixel bounds set
        // in onDraw.
        endHandleBitmap = Bitmap.createScaledBitmap(startHandleBitmap, 50, 50, true);
        startHandleBitmap = Bitmap.createScaledBitmap(startHandleBitmap, 50, 50, true);
        startHandle = new SelectionHandle();
        startHandle.bitmap = startHandleBitmap;
        endHandle = new SelectionHandle();
        endHandle.bitmap = endHandleBitmap;
	}
	
	public MyTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Finds the first line, in paragraph and line order, whose top plus bottom is at or below
	 * touchY. On that line it takes the first character whose right edge (left + width) reaches
	 * touchX. For example, with characters at left 0 and left 20, each 20 wide, touchX 25 picks
	 * the second, since 40 ≥ 25.
	 */
	private boolean selectAt(float touchX,float touchY){
		try {
			for (int i = 0; i < paragraphLayouts.size(); i++) {
				ParagraphLayout paragraphLayout = paragraphLayouts.get(i);
				List<LineLayout> lines = paragraphLayout.getLines();
				for(int j = 0 ; j < lines.size(); j++){
					LineLayout lineLayout = lines.get(j);
					float top = lineLayout.getTop();
					float bottom = lineLayout.getBottom();
					if(top+bottom>=touchY){
						 List<CharPosition> chars = lineLayout.getChars();
						 for(int k = 0 ; k < chars.size(); k ++){
							CharPosition character = chars.get(k);
							float left = character.getLeft();
							float width = character.getWidth();
							if(left+width >= touchX){
								// During a drag only the dragged handle moves: the start handle to
								// the character's left edge, the end handle to its right edge.
								// With no handle dragged, as after a long press, both wrap the one
								// character.
								if(dragHandle == startHandleId){
									startHandle.x = left;
									// Line tops hold the span baseline, so handle y matches
									// exactly the y that onDraw passes to isInSelection.
									startHandle.y = top;
								} else if(dragHandle == endHandleId){
									endHandle.x = left+width;
									endHandle.y = top;
								} else{
									startHandle.x = left;
									startHandle.y = top;
									endHandle.x = left+width;
									endHandle.y = top;
								} 
								invalidate();
								// Returns true on the first hit. No hit, or any exception such as
								// a line with a null character list, returns false.
								return true;
							}
						 }
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	private String selectedText = "";
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rebuilt on every draw from the characters inside the selection, so getText reflects the
		// last draw.
		selectedText = "";
		float y = 0;
		// setParagraphList must have been called before the first draw.
		for (int paragraphIndex = 0; paragraphIndex < paragraphs.size() ; paragraphIndex ++) {
			Paragraph paragraph = paragraphs.get(paragraphIndex);
			ParagraphLayout paragraphLayout = null;
			if(!laidOut){
				paragraphLayout = new ParagraphLayout();
			}
			for (int textRunIndex = 0; textRunIndex < paragraph.runs.size(); textRunIndex ++) {
				// Each text run is recorded as one line.
				LineLayout lineLayout = new LineLayout();
				TextRun textRun = paragraph.runs.get(textRunIndex);
				String text = textRun.text;
				List<SpanStyle> spanStyles = textRun.segments;
				fontMetrics=paint.getFontMetrics();
				float startX=0;
				// line height of the first span, reused by the following spans of the run
				float lineHeight = 0f;
				for (int characterStyleIndex = 0; characterStyleIndex < spanStyles.size(); characterStyleIndex ++) {
					SpanStyle span = spanStyles.get(characterStyleIndex);
					applyCharStyle(span);
					float width = 0f;
					// Measured once and cached on the span, so its baseline and letterSpacing stay
					// fixed afterwards, even if scale changes.
					if (!span.measured) {
						fontMetrics=paint.getFontMetrics();
						if (characterStyleIndex == 0) {
							lineHeight = span.top - fontMetrics.top;
						}
						// Example: span top 20, font top -15 and scale 1 give a baseline of 35.
						span.baseline = scale * lineHeight;
						for (int j = span.start; j < span.end; j++) {
							String word = text.substring(j, j + 1);
							float widthOfText = paint.measureText(word);
							width += widthOfText;
						}
						// Spreads the gap between the span's target width and its natural width
						// over its characters. A width of 100 at scale 1 with 10 characters
						// measuring 80 gives 2 per character; a negative value tightens the text.
						// An empty span gets a non-finite value but draws no characters.
						span.letterSpacing = (span.width * scale - width)
								/ (span.end - span.start);
						span.measured=true;
					}
					if(!laidOut){
						if(characterStyleIndex == 0){
							if(paragraphIndex == 0 && textRunIndex == 0){
								// The first line's bottom is its baseline plus the font's bottom
								// metric. Later lines store the distance from the previous span's
								// baseline: baselines 40 then 70 give top 70 and bottom 30, so
								// selectAt tests 100 against touchY.
								lineLayout.setBottom( span.baseline + fontMetrics.bottom);
							} else {
								lineLayout.setBottom(span.baseline - y);
							}
							lineLayout.setTop(span.baseline);
							lineLayout.setLeft(span.left);
						} 
					}
					y = span.baseline;
					// Only x is scaled here; the baseline already includes scale.
					startX = span.left*scale;
					float spaceGap = span.letterSpacing;
					// Zero means no background; the rectangle spans the scaled width between the
					// font's top and bottom metrics.
					if (span.backgroundColor != 0) {
						paint.setColor(span.backgroundColor);
						canvas.drawRect(
								startX,
								y + fontMetrics.top,
								startX + span.width
										* scale, y
										+ fontMetrics.bottom,
								paint);
					}
					paint.setColor(span.color);
					if(span.underline){
						 // Underline sits 2 pixels below the baseline, unscaled.
						 canvas.drawLine(startX, y+2,
						 startX + span.width * scale, y+2,paint);
					 }
					if(span.strikethrough){
						// The strike line sits midway between ascent and descent.
						canvas.drawLine(startX,y+fontMetrics.ascent+(fontMetrics.descent-fontMetrics.ascent)/2,
								startX + span.width * scale,y+fontMetrics.ascent+(fontMetrics.descent-fontMetrics.ascent)/2,
								paint);
					}
					if(span.overline){
						canvas.drawLine(startX,
								y+fontMetrics.ascent,
								startX + span.width * scale,
								y+fontMetrics.ascent,
								paint);
					}
					for (int j = span.start; j < span.end; j++) {
						String word = text.substring(j, j + 1);
						float charWidth = paint.measureText(word);
						paint.setColor(span.color);
						// Drawn one character at a time so each can be shifted by the letter
						// spacing.
						canvas.drawText(text, j, j + 1,startX, y, paint);
						if(!laidOut){
							CharPosition chr = new CharPosition();
							chr.setIndex(j);
							chr.setLeft(startX);
							// The recorded width includes the spacing, so neighbouring character
							// ranges meet without gaps.
							chr.setWidth(charWidth+spaceGap);
							lineLayout.addChar(chr);
						}
						if(selecting && this.isInSelection(startX,y)){
							// A selected character at index 0 of a paragraph's first run gets a
							// newline before it, separating paragraphs in the copied text.
							if(textRunIndex==0 && j==0){
								selectedText += "\n";
							}
							selectedText += word;
							// Translucent highlight from ascent to descent over the character and
							// its spacing.
							paint.setColor(Color.argb(100, 0, 255, 255));
							 canvas.drawRect(startX, y + fontMetrics.ascent, startX
					 					+ charWidth+spaceGap, y +fontMetrics.descent, paint);
						}
						startX += charWidth +  spaceGap;
					}
				}
				if(!laidOut){
					paragraphLayout.addLine(lineLayout);
				}
			}
			 if(!laidOut){
				 paragraphLayouts.add(paragraphLayout);
			 }
		}
		if(selecting){
			// Handle images are centred on the handle x and hang 50 pixels below its y; the same
			// rectangles are the touch targets in onTouchEvent.
			startHandle.bounds.set((int)startHandle.x - 25 , (int)startHandle.y ,(int)startHandle.x + 25 , (int)startHandle.y + 50);
			endHandle.bounds.set((int)endHandle.x - 25 , (int)endHandle.y ,(int)endHandle.x + 25 , (int)endHandle.y + 50);
			canvas.drawBitmap(startHandle.bitmap, null, startHandle.bounds, paint);
			canvas.drawBitmap(endHandle.bitmap, null, endHandle.bounds, paint);
		 }
		laidOut = true;
    }
	
	/**
	 * Tests whether a character at (x, baseline y) lies between the handles in reading order,
	 * whichever handle comes first. On a single line the range includes the start and excludes the
	 * end: with start 10 and end 40, a character at 40 is outside. Across lines, every character
	 * on a line strictly between is inside. On the two handle lines, the earlier handle's line
	 * counts from that handle on, and the later line counts up to its handle.
	 */
	private boolean isInSelection(float x,float y){
		if(startHandle.y == endHandle.y && y == startHandle.y){
			if(startHandle.x <= endHandle.x){
				return x >= startHandle.x && x < endHandle.x;
			} else{
				return x < startHandle.x && x >= endHandle.x;
			}
		} else if(startHandle.y < endHandle.y){
			return (y > startHandle.y && y < endHandle.y)
					|| (y == startHandle.y && x >= startHandle.x)
					|| (y == endHandle.y && x < endHandle.x);
		} else{
			return (y < startHandle.y && y > endHandle.y)
					|| (y == startHandle.y && x < startHandle.x)
					|| (y == endHandle.y && x >= endHandle.x);
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	 
		  int measuredWidth = getDefaultSize(contentWidth, widthMeasureSpec);   
		  int measuredHeight = getDefaultSize(contentHeight, heightMeasureSpec);        
		  // Height is the larger of contentHeight and minHeight, whatever the height spec;
		  // contentHeight 300 and minHeight 0 give 300.
		  measuredHeight = contentHeight > minHeight ? contentHeight : (int)minHeight;   
		  setMeasuredDimension(measuredWidth, measuredHeight); 
	}
	
	public void applyCharStyle(SpanStyle style) {
		// A zero color or text size keeps the value left by the previous span.
		if(style.color!=0){
			paint.setColor(style.color);
		}
		if(style.textSize!=0){
			paint.setTextSize((int)(style.textSize*scale));
		}
		paint.setFakeBoldText(style.bold);
		if (style.italic) {
			// Italic is faked by skewing glyphs by -0.3.
			paint.setTextSkewX(-0.3f);
		} else {
			paint.setTextSkewX(0.0f);
		}
		// The typeface is looked up only when the name differs, ignoring case, from the font last
		// applied.
		if(!paint.fontName.equalsIgnoreCase(style.fontName)){
			// Lookup order: the shared cache, then an asset named by fontName, then the file
			// mapped in fontFileNames. Only a found typeface is cached, so a missing font is
			// looked up again on each change; the context must be an Activity.
			Typeface tf = TextStyles.typefaceCache.get(style.fontName);
			if (tf == null) {
				tf = ReaderUtils.loadFontFromAssets((Activity)context,style.fontName);
				if(tf==null){
					String fileName = TextStyles.fontFileNames.get(style.fontName);
					tf = ReaderUtils.loadFontFromAssets((Activity)context,fileName);
				}
				if (tf != null) {
					TextStyles.typefaceCache.put(style.fontName, tf);
				}
			}
			paint.setTypeface(tf);
			paint.fontName = style.fontName;
		}
	}
	
	/**
	 * A handle's x at a character edge and y at a line baseline, with its bitmap and its draw and
	 * hit rectangle.
	 */
	private class SelectionHandle{
		private float x;
		private float y;
		private Rect bounds = new Rect();
		private Bitmap bitmap;
		public void reset(){
			x = 0;
			y = 0;
		}
	}
	
	/**
	 * Paint that remembers the font name last applied, so unchanged fonts are not reloaded.
	 */
	private class FontPaint extends TextPaint{
		private String fontName = "";
	}
	
	public void setParagraphList(List<Paragraph> paragraphs){
		this.paragraphs = paragraphs;
	}
	
	Reader reader = null;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// reader is taken from the context on the first touch, if the context is a Reader.
		if (reader == null) {
			if (context instanceof Reader) {
				reader = (Reader)context;
			}
		}
		if(!selecting){
			// Outside selection mode the point is kept for the long-press listener, and the base
			// View still receives the event.
			touchX = event.getX();
			touchY = event.getY();
			super.onTouchEvent(event);
			return false;
		} else{
			System.out.println("...");
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("down");
				// A down inside a handle's rectangle starts dragging that handle and consumes the
				// event.
				if(startHandle.bounds != null && startHandle.bounds.contains((int)event.getX(),(int)event.getY())){
					dragHandle = startHandleId;
					return true;
                } else if(endHandle.bounds != null && endHandle.bounds.contains((int)event.getX(),(int)event.getY())){
                	dragHandle = endHandleId;
                	return true;
                } else{
                	System.out.println("none");
                	dragHandle = noHandleId;
                }
				// falls through
			case MotionEvent.ACTION_CANCEL:
				System.out.println("cancel");
				break;
			case MotionEvent.ACTION_MOVE:
				System.out.println("move");
				// A drag runs selectAt at the finger, moving only the dragged handle, and hides
				// the menu while moving.
				if(dragHandle != noHandleId){
					selectAt(event.getX(),event.getY());
					SelectionMenu.getInstance(context).hide();
				}
				break;
			case MotionEvent.ACTION_UP:
				System.out.println("up");
				// Every up in selection mode shows the menu for this view, whether or not a handle
				// was dragged.
				SelectionMenu.getInstance(context).showFor(this);
				break;
			}
			super.onTouchEvent(event);
			// Both branches stop the pager and page scroller from intercepting; only a handle drag
			// also blocks the direct parent and returns true to keep the gesture.
			if(dragHandle == noHandleId){
				if (reader != null) {
					reader.viewPager.requestDisallowInterceptTouchEvent(true);
					reader.pageScroll.requestDisallowInterceptTouchEvent(true);
	        	}
				return false;
			} else {
				if (reader != null) {
					reader.viewPager.requestDisallowInterceptTouchEvent(true);
					reader.pageScroll.requestDisallowInterceptTouchEvent(true);
		        	this.getParent().requestDisallowInterceptTouchEvent( true);
	        	}
				return true;
			}
		}
	}
	
    /**
     * Handle dragged by the current gesture, one of the three ids below; it starts at noHandleId.
     */
    int dragHandle;
    int startHandleId = 1;
    int endHandleId = 2;
    int noHandleId = 0;
	public String getText() {
		// Selection text gathered by the last draw.
		return selectedText;
	}

	public void setText(String text) {
		this.selectedText = text;
	}
	
	/**
	 * Moves both handles to (0, 0) and redraws; selectedText keeps its old value until that redraw
	 * runs.
	 */
	public void clearSelection(){
		this.selecting = false;
		startHandle.reset();
		endHandle.reset();
		dragHandle = noHandleId;
		invalidate();
	}
}
