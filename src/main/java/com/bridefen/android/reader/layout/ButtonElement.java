/*
 * Turns one book element into a transparent, focusable button placed over the page, optionally
 * with a pulsing highlight dot, and wires its click to an action chosen by the element's
 * interactive flag and type string. Interactive elements jump between booklets, open image or text
 * popups, follow links, toggle audio, start the popup video player or close the topmost hidden
 * page. The other elements open an inline text, image or web layout, at most one while the busy
 * flag is set, or launch the video player. Placement depends on useAlternateLayout, which must be
 * set before render runs. Several actions only act when the hosting Context is a Reader; the
 * booklet jump also accepts a PaperReader.
 */
package com.bridefen.android.reader.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.common.BitmapCache;
import com.bridefen.android.reader.common.video.PopupVideoPlayerActivity;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.model.BookInfo;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.util.AssetImageLoader;
import com.bridefen.android.reader.util.ViewStateManager;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.reader.view.ImageView;
import com.bridefen.android.vcpaper.PaperReader;
import com.bridefen.share.ShareManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ButtonElement extends LayoutItem {

	/**
	 * The element's description: its type, file name, geometry, highlight dot, repeat count and an
	 * optional playback record.
	 */
	private BookInfo elementData;
	/**
	 * Set once a non-interactive element has opened its inline layout, and it blocks further
	 * opens; nothing in this class clears it, so it stays set until setBusy(false) is called.
	 */
	private boolean busy = false;
	/**
	 * Chooses the placement formula in render: when true, every coordinate is scaled by line
	 * spacing; when false, the inherited createLayoutParams places the button.
	 */
	private boolean useAlternateLayout = false;
	
	public ButtonElement(BookInfo data) {
		elementData = data;
	}

	@Override
	public boolean render(final Context context, final AbsoluteLayout layout,
			final ReaderConfig config, LoadOptions options) {
		ImageButton button = new ImageButton(context);
		button.setBackgroundColor(Color.TRANSPARENT);
		final ImageView shine = new ImageView(context);
		
		shine.setVisibility(View.INVISIBLE);
		shine.setScaleType(android.widget.ImageView.ScaleType.CENTER);
		shine.setBackgroundResource(R.drawable.shinefocus);
	
		// The highlight fades in from 10% to full opacity over 800 ms and restarts each cycle. A
		// repeat count of 3 in the element gives setRepeatCount(2), so three cycles in all. A
		// count of 0 gives -1, which Animation treats as INFINITE, but in that case the highlight
		// is never added to the layout.
		final Animation alphaAnimation = new AlphaAnimation(0.10f, 1.0f);
		
	    alphaAnimation.setDuration(800);
	    alphaAnimation.setRepeatMode(Animation.RESTART);
	    shine.setAnimation(alphaAnimation);
	    alphaAnimation.start();
	    alphaAnimation.setRepeatCount(this.elementData.getRepeatCount() - 1); 

		android.widget.AbsoluteLayout.LayoutParams shineLayout = null;
		android.widget.AbsoluteLayout.LayoutParams layoutParams = null;
		
		if (this.isUseAlternateLayout()) {
			// The highlight is a square of 24 units scaled by line spacing. Its top-left corner
			// sits an unscaled 12 pixels up and left of the scaled dot position. With line spacing
			// 2 and dot (100, 50), it is 48 by 48 at (188, 88). It is only made when the repeat
			// count is non-zero and dotX is positive.
			if(this.elementData.getRepeatCount() != 0 && this.elementData.getDotX() > 0) {
				shineLayout = new android.widget.AbsoluteLayout.LayoutParams((int)(24.0f * config.getLineSpacing()), 
						(int)(24.0f * config.getLineSpacing()),
						(int)(this.elementData.getDotX() *  config.getLineSpacing() - 12.0f),
						(int)(this.elementData.getDotY() * config.getLineSpacing() - 12.0f));
			}
			
			// Each value is multiplied by line spacing and truncated to int; a width of 10.7 at
			// spacing 1.5 gives 16.
			int w = (int)(this.elementData.getWidth() * config.getLineSpacing());
			int h = (int)(this.elementData.getHeight() * config.getLineSpacing());
			
			int x = (int)(this.elementData.getX() * config.getLineSpacing());
			int y = (int)(this.elementData.getY() * config.getLineSpacing());
			
			layoutParams = new android.widget.AbsoluteLayout.LayoutParams(w, h, x, y);
		} else {

			// This is the same square as above, except that the config's getOrientation() and
			// getViewMode() values are added to the scaled x and y before the 12-pixel shift.
			if(this.elementData.getRepeatCount() != 0 && this.elementData.getDotX() > 0) {
				shineLayout = new android.widget.AbsoluteLayout.LayoutParams((int)(24.0f * config.getLineSpacing()), 
						(int)(24.0f *config.getLineSpacing()),
						(int)( this.elementData.getDotX() * config.getLineSpacing() + config.getOrientation() - 12.0f),
						(int)( this.elementData.getDotY() * config.getLineSpacing() + config.getViewMode() - 12.0f));
			}
			
			// The button's area comes from the inherited createLayoutParams, which is handed the
			// unscaled element geometry.
			layoutParams = createLayoutParams(config, this.elementData.getX(), this.elementData.getY(),
					this.elementData.getWidth(), this.elementData.getHeight());
		}
		
		button.setFocusable(true);
		button.setLongClickable(false);
        // The highlight is added before the button, so the button is drawn above it and receives
        // the touches over the dot.
        if(shineLayout != null) {
        	layout.addView(shine, shineLayout);
        }
		layout.addView(button, layoutParams);
		
		final String fileName = this.elementData.getFileName();
		String type = this.elementData.getType();
		
		// Type strings are compared case-sensitively; a type that matches no branch leaves the
		// button without a click listener.
		if(this.elementData.isInteractive()) { // 结构元素
			
			if(type.equals("page")) { // 多页
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// ================== 小册子级跳转 =================== 
	                    for(int i = 0; i < config.getChapterInfo().getChildren().getChildren().size(); i++) {
	                    	// Walks the booklets under the chapter tree. If a booklet's own path
	                    	// equals the file name, the code jumps to its id and the walk stops.
	                    	// Otherwise the booklet's children are searched, and a matching
	                    	// child's id is jumped to. That inner break leaves only the inner
	                    	// loop, so later booklets are still examined.
	                    	if( ! config.getChapterInfo().getChildren().getChildren().get(i).getPath().equals(fileName)) {
	                    		
	                    		if(config.getChapterInfo().getChildren().getChildren().get(i).getChildren() != null) {
	                    			for(int j = 0; j < config.getChapterInfo().getChildren().getChildren().get(i).getChildren().size(); j++) {
	                    				if(fileName.equals(config.getChapterInfo().getChildren().getChildren().get(i).getChildren().get(j).getPath())) {
	                    					// The jump goes to whichever reader type hosts the
	                    					// button; with any other Context the click does
	                    					// nothing.
	                    					if(context instanceof Reader) {
	                    						((Reader)context).jumpToBook(config.getChapterInfo().getChildren().getChildren().get(i).getChildren().get(j).getId());
	                    					}
	                    					
	                    					if(context instanceof PaperReader) {
	                    						((PaperReader)context).jumpToBook(config.getChapterInfo().getChildren().getChildren().get(i).getChildren().get(j).getId());
											}
	                    					
	  	                    	             break;
	                    				}
	                    			}
	                    		}
	                    	 } else {
	                    		 if(context instanceof Reader) {
	 	                    		((Reader)context).jumpToBook(config.getChapterInfo().getChildren().getChildren().get(i).getId());
	 	                    	}
	                    		 
	                    		 if(context instanceof PaperReader) {
	                    			 ((PaperReader)context).jumpToBook(config.getChapterInfo().getChildren().getChildren().get(i).getId());
								}
	                    		 
	                    		 break;
	                    	 }
			            }
					}
				});
			} else if(type.equals("img")) { // 图片
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {          
						
						  // A popup is opened at once. If the bitmap cache then reports low memory
						  // on a Reader, the cache releases entries, keeping those for the current
						  // node's style key, and a second popup is opened.
						  new ImagePopupWindow(context,layout,config,elementData);
						  if (BitmapCache.getInstance().isLowMemory() && context instanceof Reader) {
							  Reader reader =  (Reader)context;
							  String excludingSuffix = reader.currentNode.getStyle().getKey(); 
							  BitmapCache.getInstance().releaseExcludingSuffix(excludingSuffix);
							  new ImagePopupWindow(context,layout,config,elementData);
						  }
					}
				});	 	
			} else if(type.equals("text")) { // 文本
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new TextPopupWindow(context,layout,config,elementData);
					}
				});
			} else if(type.equals("link")) { // 链接
				
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Link targets are tried in order. A pkg: name opens with an external app,
						// a name matching the email pattern goes to ShareManager, and anything
						// else is treated as a web address.
						if(fileName.startsWith("pkg:")){
							openFile(fileName,context);
				        }else {
	                    	// The pattern allows letters, digits, underscore and hyphen, with no
	                    	// dots before the host's suffixes. It needs one or two dot-suffixes of
	                    	// two or three characters each, so a four-letter suffix does not
	                    	// match.
	                    	Pattern p = Pattern.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,3}){1,2})$");
	                    	Matcher m = p.matcher(fileName);
	                    	if(m.matches() == true) { // email
	                    		 new ShareManager(context).share("", "", fileName, null,null); // 选择其他的邮件客户端发送
	                    		return;
	                    	}
	                    	
	                    	String url = fileName;
	                    	if( !fileName.startsWith("http"))  {
	                    		url = "http://"  + fileName;
	                    	}
	                    	
	                    	// uri stays null unless the host is a Reader and a redirect can be
	                    	// built; when it stays null, the plain url is opened directly.
	                    	String uri = null;
	        				if (context instanceof Reader) {
	        				 Reader reader = (Reader)context;
	        				    // Clearing lastPageId means it no longer matches the last audio
	        				    // file name, so the next audio tap takes the play branch.
	        				    reader.lastPageId ="";
	        				    reader.adTime = System.currentTimeMillis();
	        				    if(elementData.getRecord() != null) {
	        				    	reader.lastRecord = elementData.getRecord();
	        				    }
	        				    
	        				    reader.adTime = System.currentTimeMillis(); 
	        				  if(Reader.rootPath == null || Reader.rootPath.equalsIgnoreCase("singlebook")) {
	        					  System.out.println("caaaaa");
	        					  uri = context.getString(R.string.link_redirects) +  URLEncoder.encode(url);
	        				  } else if(Reader.bookName != null && Reader.uid != null){
	        					  uri = context.getString(R.string.link_redirects) +  URLEncoder.encode(url) + "&appcode="+
		       	        			    		context.getString(R.string.app_code) +"&pkgid=" + Reader.bookName + "&uid=" +  Reader.uid;
	        				  }
	        				}
	        				
	        				if(uri != null) {
	        					Uri http = Uri.parse(uri);
	                    		Intent intent = new Intent(Intent.ACTION_VIEW, http);
	                    		context.startActivity(intent);
	        				} else if(url != null){
	        					Uri http = Uri.parse(url);
	                    		Intent intent = new Intent(Intent.ACTION_VIEW, http);
	                    		context.startActivity(intent);
	        				}
	        				
	        			   }
					}
				});
			} else if(type.equals("audio")) {  // 音频
			
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
						// Each tap toggles playback. If lastPageId already names this file,
						// lastPageId is cleared and the other players, image items and secondary
						// items are paused. Otherwise the file is loaded into the shared current
						// item and remembered. lastPageId must not be null here.
						if(context instanceof Reader) {
							
							  Reader reader = (Reader)context;
							  // The shared item is always stopped first, and moved to the
							  // element's record position when one is given, before either branch
							  // runs.
							  ViewStateManager.currentItem.setContinuous(true);
							  ViewStateManager.currentItem.stop();
							  
							  if(elementData.getRecord() != null) {
								  ViewStateManager.currentItem.setPosition(elementData.getRecord());
							  }
							  
							  if(reader.lastPageId.equalsIgnoreCase(fileName)) {
								  reader.lastPageId ="";
								  ViewStateManager.getInstance().pauseOtherPlayers(null);
								  ViewStateManager.getInstance().pauseImageItems();
								  ViewStateManager.getInstance().pauseSecondaryItems();
							  } else {
								  // The other players, GIF images and secondary items are resumed
								  // only if the loader left the player playing.
								  AssetImageLoader loader = new AssetImageLoader();
								  loader.loadImage(context, config, fileName, ViewStateManager.currentItem , 0);
								  if(ViewStateManager.currentItem.player.isPlaying()) {
									  ViewStateManager.getInstance().resumeOtherPlayers(null);
									  ViewStateManager.getInstance().resumeImageItems(); //  重启未加载的gif
									  ViewStateManager.getInstance().playSecondaryItems();
								  } 
								  reader.lastPageId = fileName;
							  }
						}
					}
				});
			} else if(type.equals("video")) { // 视频

				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						if(context instanceof Reader) {
							 final Reader reader = (Reader)context;
							 reader.adTime = System.currentTimeMillis();
							   if(elementData.getRecord() != null) {
							    	   reader.lastRecord = elementData.getRecord();
							     }
						
							// The load mode and source type are passed as strings. The player
							// activity gets the file name, base path and cache directory as
							// separate extras, not as one joined path.
							Intent intent = new Intent(context, PopupVideoPlayerActivity.class);
							intent.putExtra("fileName",fileName);
							intent.putExtra("bookPath",config.getBasePath());
							intent.putExtra("key", config.getCacheDir());
							
							intent.putExtra("encryption", ""+ config.getLoadMode());
							intent.putExtra("locationType", "" + config.getSourceType());
							context.startActivity(intent);
						}
						
					}
				});
			}  else if(type.equals("hiddenPage")) { // 隐藏页面
				
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(context instanceof Reader) {
							final Reader reader = (Reader)context;
							
							// Only the most recently added hidden page is closed; with no hidden
							// pages open, the tap does nothing.
							if(reader.hiddenPages.size() > 0) {
								reader.hiddenPages.get(reader.hiddenPages.size() - 1).removeOverlay();
								
								reader.goBackToPrevious();
							}
							
						}
					}
				});
				
			}
			
			
		} else  { // 视图元素
			
			if(type.equals("text")) {
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						              
						// The inline text layout opens once; later taps are ignored until
						// setBusy(false) is called.
						if(!busy) {
							new TextItemLayout(elementData, ButtonElement.this).render(context,layout,config,options);
							setBusy(true);
						}
					}
				});
			} else if(type.equals("img")) {
				
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						  // busy is set only when render reports success. If render fails while
						  // bitmap memory is low on a Reader, the cache is trimmed as in the popup
						  // case and the same layout is rendered once more.
						  if(! busy) {
							 ImageItemLayout imageItemLayout = new ImageItemLayout(elementData, ButtonElement.this);
							  boolean isSuccess = imageItemLayout.render(context,layout,config,options);
							  if(isSuccess) {
								  setBusy(true);
							  }
							  
							   if (!isSuccess && BitmapCache.getInstance().isLowMemory() && context instanceof Reader) {
           						     Reader reader =  (Reader)context;
           						     String excludingSuffix = reader.currentNode.getStyle().getKey(); 
           						     BitmapCache.getInstance().releaseExcludingSuffix(excludingSuffix);
           						     isSuccess = imageItemLayout.render(context,layout,config,options);
           						     if(isSuccess) {
           						    	   setBusy(true);
           						     }
           						     
           						  }
						  }
					}
				});
				
			}  else if(type.equals("link")) {
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {               
						if(! busy) {
							// Once the web layout is open, the shared current item is paused, and
							// image items, other players and secondary items are resumed.
							new WebItemLayout(elementData, ButtonElement.this).render(context,layout,config,options);
							setBusy(true);
							 ViewStateManager.currentItem.pause();
							 ViewStateManager.getInstance().resumeImageItems();
							 ViewStateManager.getInstance().resumeOtherPlayers(null);
							 ViewStateManager.getInstance().playSecondaryItems();
						}
					}
				});
			}  else if (type.equals("video")) {
				// This branch does the same as the interactive video branch.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
						if(context instanceof Reader) {
							  final Reader reader = (Reader)context;
							  reader.adTime = System.currentTimeMillis();
							  if(elementData.getRecord() != null) {
							    	   reader.lastRecord = elementData.getRecord();
							  }
							  Intent intent = new Intent(context, PopupVideoPlayerActivity.class);
							  intent.putExtra("fileName",fileName);
							  intent.putExtra("bookPath",config.getBasePath());
							  intent.putExtra("key", config.getCacheDir());
							  intent.putExtra("encryption", ""+ config.getLoadMode());
							  intent.putExtra("locationType", "" + config.getSourceType());
							  context.startActivity(intent);
						  }
						}
					});
				}
			}
		
		// Always reports success; a type with no branch only means the button has no listener.
		return true;
	}

	public boolean isBusy() {
		return busy;
	}

	/**
	 * The click handlers also call this. Passing false lets a non-interactive element open its
	 * layout again.
	 */
	public void setBusy(boolean busy) {
		this.busy = busy;
	}
	
	
	
	  // 用外部应用打开文件
	public void openFile(String fileName, Context context){
		// The whole name is used as a file path to build the file URI.
		Intent intent = new Intent();
		//设置intent的Action属性
		intent.setAction(Intent.ACTION_VIEW);
		File file = new File(fileName);
		//设置intent的data和Type属性。
		intent.setDataAndType(Uri.fromFile(file),"lefeel/*");
		//跳转: with no app for the type, or a file URI refused (target 24 and up), a toast says so
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			Toast.makeText(context, context.getString(R.string.start_program_fail), Toast.LENGTH_SHORT).show();
		}
	}

	public boolean isUseAlternateLayout() {
		return useAlternateLayout;
	}

	/**
	 * Takes effect at the next render; a button that is already placed keeps its position.
	 */
	public void setUseAlternateLayout(boolean useAlternateLayout) {
		this.useAlternateLayout = useAlternateLayout;
	}
}
