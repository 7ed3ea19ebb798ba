/*
 * Builds a PageDtd from the SAX start and end events of a page layout XML document. startElement
 * makes a model object for each known element, fills it from attributes (numbers parsed as int or
 * long), and records each source or image path as a page keyword. endElement hands the finished
 * object to its container (the open group, image, series, elements_group or the page itself) and
 * clears the field. The public fields hold whatever element is open, so nesting is worked out from
 * which fields are non-null when a tag closes. Data from a vcad element waits in vcadInfo until
 * the next closing element that takes it, and this handler never resets page, so one instance
 * builds one page.
 */
package com.bridefen.android.reader.parser;

import android.text.TextUtils;

import com.bridefen.android.reader.model.AdMaterial;
import com.bridefen.android.reader.model.AdPlaceholder;
import com.bridefen.android.reader.model.ActionInfo;
import com.bridefen.android.reader.model.Audio;
import com.bridefen.android.reader.model.AudioItemData;
import com.bridefen.android.reader.model.Background;
import com.bridefen.android.reader.model.BookInfo;
import com.bridefen.android.reader.model.CheckGroup;
import com.bridefen.android.reader.model.ElementAttribute;
import com.bridefen.android.reader.model.Frame;
import com.bridefen.android.reader.model.ImageContent;
import com.bridefen.android.reader.model.ImageItem;
import com.bridefen.android.reader.model.ImageSeriesElement;
import com.bridefen.android.reader.model.Interaction;
import com.bridefen.android.reader.model.KeywordSet;
import com.bridefen.android.reader.model.MediaElement;
import com.bridefen.android.reader.model.PageDtd;
import com.bridefen.android.reader.model.Region;
import com.bridefen.android.reader.model.Section;
import com.bridefen.android.vcpaper.model.MenuBar;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a {@link PageDtd} from a page layout XML document.
 */
public class PageLayoutHandler extends DefaultHandler {
	
	/**
	 * The elements_group being built. Each closing group is added to it as a section, and it is
	 * added to the page when its own tag closes.
	 */
	public Interaction elementsGroup = null;
	
	/**
	 * The group being built. While it is non-null, closing audio, img, text, rich_text and video
	 * elements go into it instead of the page.
	 */
	public Section group = null;
	
	/**
	 * Counts text start tags. This class only increments it and never resets it.
	 */
	public int textCount = 0;
		
	/**
	 * The result of the parse. It is created on the first start tag and read from this field
	 * afterwards.
	 */
	public PageDtd page = null;
	
	/**
	 * Last input read. It is added to the page at its start tag, so the field only keeps a
	 * reference.
	 */
	public CheckGroup input = null;
	
	/**
	 * The focus being built. When it closes, it is attached to the open image if there is one,
	 * otherwise to the page.
	 */
	public BookInfo focus = null;
	
	/**
	 * The img being built. Besides going to a group or the page, it also receives any focus that
	 * closes inside it.
	 */
	public Frame image = null;
	
	/**
	 * The text element being built. It is cleared when its tag closes.
	 */
	public ImageItem textElement = null;
	
	/**
	 * The rich_text element being built. It is placed in the group or the page when it closes.
	 */
	public ImageContent richText  = null;
	
	/**
	 * The audio being built. When it closes it goes into the open group, or else becomes the page
	 * template.
	 */
	public Audio audio = null;
	
	/**
	 * The video being built. Nested param elements are attached to it before it is handed on at
	 * its end tag.
	 */
	public MediaElement video = null;
	
	/**
	 * Last param read. It is attached only when a video is open at that moment.
	 */
	public ElementAttribute param = null;

	/**
	 * Background from bg_img. It becomes the page style when its tag closes, and is then cleared.
	 */
	public Background background = null;
	
	/**
	 * Touch audio element. It is added to the page when it closes, and the field keeps the last
	 * one.
	 */
	public AudioItemData touchAudio = null;
	
	/**
	 * The img_series being built. It collects img_series_element items until it closes.
	 */
	public Region imageSeries = null;
	
	/**
	 * One frame of the open image series. It is added to the series when its tag closes.
	 */
	public ImageSeriesElement imageSeriesElement = null;
	
	/**
	 * Pending data from a vcad element. The next closing element that handles vcad attaches it and
	 * sets this back to null.
	 */
	public AdMaterial vcadInfo = null;
	
	/**
	 * Created on the first body element and kept for the whole parse. This class fills its text
	 * but does not add it to the page.
	 */
	public KeywordSet body = null;
	
	/**
	 * Last cmd read. It is added to the page headers at its start tag.
	 */
	public ActionInfo command = null;
	
	/**
	 * Last dynamic ad placeholder read. A new instance is made for each element.
	 */
	public AdPlaceholder adPlaceholder;
	
	/**
	 * Last menubar read. It is added to the page at its start tag.
	 */
	public MenuBar menuBar;

	public int index = 0;
	
	/**
	 * Nothing to set up here, because page is created lazily in startElement.
	 */
	@Override
	public void startDocument() throws SAXException {
	}

	/**
	 * No finishing step. The built result simply stays in page.
	 */
	@Override
	public void endDocument() throws SAXException {
	}

	/**
	 * Namespace prefixes are ignored, and elements are matched only by local name.
	 */
	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	/**
	 * Worked path for <elements_group><group><img src="a.png"/></group></elements_group>: the img
	 * start sets image and adds "a.png" as a keyword. Its end finds group non-null and calls
	 * group.addFrame. The group end adds it to elementsGroup, and the elements_group end adds that
	 * to the page. Integer.parseInt and new Integer throw NumberFormatException on an empty or
	 * non-integer value such as "12.5", and that exception ends the parse.
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Lazy creation means any first tag, whatever its name, starts the page.
		if(page == null) {
			page = new PageDtd();
		}
		// A parser that is not namespace aware reports an empty local name, so the qualified name
		// is used for matching instead.
		if(localName == null || localName.length() <= 0) {
			localName = qName;
		}
		// Only height is read. The menu bar is added at its start tag and the method returns at
		// once, so no later branch runs.
		if(localName.equals("menubar")) {
			menuBar = new MenuBar();
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("height")){
					menuBar.setHeight(Integer.parseInt(atts.getValue(i)));
				}
			}
			page.addMenuBar(menuBar);
			return;
		} 
		else if(localName.equals("bg_img")) {
			// A new Background is made only when none is pending. endElement clears it, so each
			// bg_img normally starts fresh.
			if(background == null) {
				background = new Background();
			}
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("src")) {
					background.setSource(atts.getValue(i));
					// Every path-like attribute (src, poster, play_img and the like) is also
					// recorded as a page keyword, in the order it is read.
					page.addKeyword(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("width")) {
					background.setWidth(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("height")) {
					background.setHeight(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("x")) {
					background.setX(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("y")) {
					background.setY(Integer.parseInt(atts.getValue(i)));
				}
			}
		} 
		else if(localName.equals("audio")) {
			audio = new Audio();
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("src")) {
					audio.setSource(atts.getValue(i));
					page.addKeyword(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("repeat")) {
					audio.setRepeat(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("delaytime")) {
					// Both spellings go to the same setter. If both appear, the one later in
					// attribute order wins.
					audio.setDelayTime(Long.parseLong(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("delay_time")) {
					audio.setDelayTime(Long.parseLong(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("range")) {
					audio.setRange(Integer.parseInt(atts.getValue(i)));
				}
			}
		} 
		else if(localName.equals("touch_audio")) {
			touchAudio = new AudioItemData();
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("src")) {
					touchAudio.setSource(atts.getValue(i));
					page.addKeyword(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("repeat")) {
					touchAudio.setRepeat(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("interrupt")) {
					touchAudio.setInterrupt(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("play_img")) {
					touchAudio.setPlayImage(atts.getValue(i));
					page.addKeyword(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("pause_img")) {
					touchAudio.setPauseImage(atts.getValue(i));
					page.addKeyword(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("x")) {
					touchAudio.setX(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("y")) {
					touchAudio.setY(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("width")) {
					touchAudio.setWidth(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("height")) {
					touchAudio.setHeight(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("autostart")) {
					// Only the value true, in any letter case, sets auto start. Any other value
					// leaves the default untouched, and nothing here ever sets it to false.
					if(atts.getValue(i).equalsIgnoreCase("true")) {
						touchAudio.setAutoStart(true);
					}
				} else if(atts.getLocalName(i).equals("auto_start")) {
					if(atts.getValue(i).equalsIgnoreCase("true")) {
						touchAudio.setAutoStart(true);
					}
				} else if(atts.getLocalName(i).equals("progressbar")) {
					touchAudio.setProgressBar(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("progress_bar")) {
					touchAudio.setProgressBar(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("bar_x")) {
					touchAudio.setBarX(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("bar_y")) {
					touchAudio.setBarY(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("bar_width")) {
					touchAudio.setBarWidth(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("bar_height")) {
					touchAudio.setBarHeight(Integer.parseInt(atts.getValue(i)));
				}
			}
		} 
		else if(localName.equals("focus")) {
			focus = new BookInfo();
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("x")) {
					focus.setX(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("y")) {
					focus.setY(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("width")) {
					focus.setWidth(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("height")) {
					focus.setHeight(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("sign_x")) {
					focus.setSignX(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("sign_y")) {
					focus.setSignY(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("destination")) {
					focus.setDestination(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("type")) {
					focus.setType(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("destination_area_x")) {
					// Empty destination-area values are skipped here, while other numeric
					// attributes parse their value without this check.
					if(!TextUtils.isEmpty(atts.getValue(i))){
						focus.setDestinationAreaX(Integer.parseInt(atts.getValue(i)));
					}
				} else if(atts.getLocalName(i).equals("destination_area_y")) {
					if(!TextUtils.isEmpty(atts.getValue(i))){
						focus.setDestinationAreaY(Integer.parseInt(atts.getValue(i)));
					}
				} else if(atts.getLocalName(i).equals("destination_area_width")) {
					if(!TextUtils.isEmpty(atts.getValue(i))){
						focus.setDestinationAreaWidth(Integer.parseInt(atts.getValue(i)));
					}
				} else if(atts.getLocalName(i).equals("destination_area_height")) {
					if(!TextUtils.isEmpty(atts.getValue(i))){
						focus.setDestinationAreaHeight(Integer.parseInt(atts.getValue(i)));
					}
				} else if(atts.getLocalName(i).equals("action_type")) {
					focus.setActionType(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("sign_duration")) {
					// new Integer(s).intValue() parses exactly as Integer.parseInt does, with the
					// same exception on bad input.
					focus.setSignDuration(new Integer(atts.getValue(i)).intValue());
				}
			}
			// The keyword is read from the focus after all its attributes have been applied.
			page.addKeyword(focus.getSource());
		} 
		else if(localName.equals("img")) {
			// Each img start makes a new Frame, and the end tag clears the field again.
			image = new Frame();
			for(int i=0; i<atts.getLength(); i++) {
				System.out.println(atts.getLocalName(i));
				if(atts.getLocalName(i).equals("x")) {
					image.setLeft(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("y")) {
					image.setTop(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("width")) {
					image.setWidth(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("height")) {
					image.setHeight(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("src")) {
					image.setSource(atts.getValue(i));
					page.addKeyword(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("action_type")) {
					image.setTarget(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("float_area_x")) {
					image.setFloatAreaX(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("float_area_y")) {
					image.setFloatAreaY(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("float_area_width")) {
					image.setFloatAreaWidth(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("float_area_height")) {
					image.setFloatAreaHeight(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("type")) {
					image.setType(atts.getValue(i));	
				} else if(atts.getLocalName(i).equals("rotation_angle")) {
					image.setRotationAngle(atts.getValue(i));	
				} else if(atts.getLocalName(i).equals("view_point")) {
					image.setViewPoint(atts.getValue(i));	
				} else if(atts.getLocalName(i).equals("path_points")) {
					image.setPathPoints(atts.getValue(i));	
				}
			}
		}
		else if(localName.equals("text")) {
			
			// The counter is bumped before any attribute is parsed, so it counts a text element
			// even when one of its attributes throws.
			textElement = new ImageItem();
			textCount++;
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("x")) {
					textElement.setLeft(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("y")) {
					textElement.setTop(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("width")) {
					textElement.setWidth(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("height")) {
					textElement.setHeight(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("content")) {
					textElement.setSource(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("font_color")) {
					textElement.setBorderColor(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("font_size")) {
					textElement.setFontSize(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("bg_color")) {
					textElement.setFillColor(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("type")) {
					textElement.setSourceType(atts.getValue(i));	
				}else if(atts.getLocalName(i).equals("bg_color_alpha")) {
					textElement.setCaption(atts.getValue(i));	

				}else if(atts.getLocalName(i).equals("font_color_alpha")) {
					textElement.setTooltip(atts.getValue(i));	

				}
			}
			// The keyword comes from getDisplaySource after the loop, so it reflects every
			// attribute set above.
			page.addKeyword(textElement.getDisplaySource());
			
		} 
		
		else if(localName.equals("rich_text")) {
			
			richText = new ImageContent();
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("x")) {
					richText.setX(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("y")) {
					richText.setY(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("width")) {
					richText.setWidth(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("height")) {
					richText.setHeight(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("src")) {
					richText.setSource(atts.getValue(i));
					page.addKeyword(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("bg_color")) {
					richText.setBgColor(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("action_type")) {
					richText.setActionType(atts.getValue(i));
				}
			}
		} 
		else if(localName.equals("video")) {
			// An open video is reused rather than replaced. It is cleared at its end tag, so each
			// video element normally starts fresh.
			if(video == null) {
				video = new MediaElement();
			}
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("x")) {
					video.setLeft(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("y")) {
					video.setTop(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("width")) {
					video.setWidth(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("height")) {
					video.setHeight(Integer.parseInt(atts.getValue(i)));
				} else if(atts.getLocalName(i).equals("interrupt")) {
					video.setTitle(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("poster")) {
					video.setCover(atts.getValue(i));
					page.addKeyword(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("action_type")) {
					video.setActionType(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("end_action")) {
					video.setIcon(atts.getValue(i));				
				}
				
				}
		} 
		else if(localName.equals("param")) {
			// A param is attached only if a video is open. Elsewhere it is built and then left
			// only in the param field.
			param = new ElementAttribute();
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("name")) {
					param.setName(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("value")) {
					param.setValue(atts.getValue(i));
				}
			}
			if(video != null) {
				video.addAttribute(param);
			}
		}
		else if(localName.equals("input")) {
			input = new CheckGroup();
			// Every attribute is examined, so type may appear in any position. An input with no
			// attributes keeps the default type.
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("type")) {
					input.setType(atts.getValue(i));
				}
			}
			// The input is added at its start tag, which is why endElement has no branch for
			// input.
			page.addCheckGroup(input);
		}
		else if(localName.equals("body")) {
			// The body object is created once and kept for the rest of the parse. A later text
			// attribute overwrites the text.
			if(body == null) {
				body = new KeywordSet();
			}
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("text")) {
					body.setText(atts.getValue(i));
				}
			}
		}
		
		else if(localName.equals("elements_group")) {
			elementsGroup = null;
			// Replaces the previous elements_group, which endElement has already added to the page
			// when it closed.
			elementsGroup = new Interaction();
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("switch_method")) {
					elementsGroup.setEventType(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("click_select_type")) {
					elementsGroup.setMode(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("slip_action")) {
					elementsGroup.setDirection(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("set_type")) {
					elementsGroup.setAction(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("x")) {
					elementsGroup.setHitLeft(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("y")) {
					elementsGroup.setHitTop(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("width")) {
					elementsGroup.setHitWidth(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("height")) {
					elementsGroup.setHitHeight(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("auto_play")) {
					// Only a true value, in any letter case, calls setConsumed(true). Any other
					// value leaves the default.
					if(atts.getValue(i).equalsIgnoreCase("true")) {
						elementsGroup.setConsumed(true);
					}
				} else if(atts.getLocalName(i).equals("internal")) {
					// The internal value is parsed as a long, so it can exceed the int range.
					elementsGroup.setTimestamp(new Long(atts.getValue(i)).longValue());
				}
			}
		} 
		else if(localName.equals("group")) {
			group = null;
			// A new Section each time. The group end adds it to the open elements_group and clears
			// this field.
			group = new Section();
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("order")) {
					group.setZIndex(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("x")) {
					group.setLeft(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("y")) {
					group.setTop(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("width")) {
					group.setWidth(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("height")) {
					group.setHeight(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("src_img_selected")) {
					group.setName(atts.getValue(i));
					// Both the selected image and the deselected image are recorded as keywords.
					page.addKeyword(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("src_img_deselected")) {
					group.setAlias(atts.getValue(i));
					page.addKeyword(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("action_type")) {
					group.setCaption(atts.getValue(i));
				}
			}
		}
		else if(localName.equals("cmd")) {
			command = null;
			command = new ActionInfo();
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("name")) {
					command.setName(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("paras")) {
					command.setParas(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("x")) {
					command.setX(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("y")) {
					command.setY(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("width")) {
					command.setWidth(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("height")) {
					command.setHeight(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("img_name")) {
					command.setImageName(atts.getValue(i));
					page.addKeyword(atts.getValue(i));
				} 
			}
			// The command is added to the page headers at its start tag, so endElement has no
			// branch for cmd.
			page.addHeader(command);
		} 
		else if(localName.equals("img_series")) {
			imageSeries = null;
			// Each img_series start makes a new Region, which collects frames until its end tag.
			imageSeries = new Region();
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("x")){
					imageSeries.setLeft(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("y")){
					imageSeries.setTop(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("width")){
					imageSeries.setWidth(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("height")){
					imageSeries.setHeight(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("repeat")){
					imageSeries.setLevel(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("action_type")){
					// action_type and path_points both go to setName, so the one later in
					// attribute order wins.
					imageSeries.setName(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("path_points")){
					imageSeries.setName(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("switch_method")){
					// switch_method, autoplay and reverse each set their flag only when the value
					// is true, in any letter case. Any other value leaves the default.
					if(atts.getValue(i).equalsIgnoreCase("true")) {
						imageSeries.setScrollable(true);
					}
				} else if(atts.getLocalName(i).equals("autoplay")){
					if(atts.getValue(i).equalsIgnoreCase("true")) {
						imageSeries.setClickable(true);
					}
				} else if(atts.getLocalName(i).equals("reverse")){
					if(atts.getValue(i).equalsIgnoreCase("true")) {
						imageSeries.setVisible(true);
					}
				} else if(atts.getLocalName(i).equals("delay_time")){
					imageSeries.setTimestamp(new Long(atts.getValue(i)).longValue());
				} else if(atts.getLocalName(i).equals("slip_action")){
					imageSeries.setAlias(atts.getValue(i));
				} 
			}
		} else if(localName.equals("img_series_element")) {
			imageSeriesElement = null;
			// A new frame object for each img_series_element. It is handed to the open series when
			// its tag closes.
			imageSeriesElement = new ImageSeriesElement();
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("src")){
					imageSeriesElement.setSource(atts.getValue(i));
					page.addKeyword(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("internal")){
					imageSeriesElement.setInternal(new Long(atts.getValue(i)).longValue());
				} else if(atts.getLocalName(i).equals("seq")){
					imageSeriesElement.setSeq(new Integer(atts.getValue(i)).intValue());
				} 
			}
		} 
		else if(localName.equals("vcad")) {
			// A pending vcad is reused, so a second vcad read before any consumer closes
			// overwrites key and name on the same object.
			if(vcadInfo == null) {
				vcadInfo = new AdMaterial();
			}
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("key")){
					vcadInfo.setKey(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("name")){
					vcadInfo.setName(atts.getValue(i));
				} 
			}
		} 
		
		else if(localName.equals("dynamic_ad_placeholder")) {
			adPlaceholder = new AdPlaceholder();
			for(int i=0; i<atts.getLength(); i++) {
				if(atts.getLocalName(i).equals("key")){
					adPlaceholder.setKey(atts.getValue(i));
				} else if(atts.getLocalName(i).equals("x")){
					adPlaceholder.setX(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("y")){
					adPlaceholder.setY(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("width")){
					adPlaceholder.setWidth(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("height")){
					adPlaceholder.setHeight(new Integer(atts.getValue(i)).intValue());
				} else if(atts.getLocalName(i).equals("img_src")){
					adPlaceholder.setImageSrc(atts.getValue(i));
				}
			}
			// The placeholder is added when it starts. Each placeholder gets its own instance, so a
			// later placeholder does not change the object that was already added.
			page.addAdPlaceholder(adPlaceholder);
		} 
	}

	/**
	 * Hands each finished object to its container. Every branch that uses vcadInfo attaches it
	 * before the object is stored, then clears it, so the vcad data belongs to the element that
	 * closes next.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(localName == null) {
			localName = qName;
		}
		// The vcad data is attached before the background is stored as the page style.
		if(localName.equals("bg_img")) {
			if(vcadInfo != null) {
				background.setVcadInfo(vcadInfo);
				vcadInfo = null;
			}
			if(background != null) {
				// The field is cleared so the next bg_img creates a new Background.
				page.setStyle(background);
				background = null;
			}
		} 
		else if(localName.equals("audio")) {
			if(vcadInfo != null) {
				audio.setVcadInfo(vcadInfo);
				vcadInfo = null;
			}
			if(audio != null) {
				// An audio inside a group becomes one of its panels. Outside a group it is passed
				// to setTemplate on the page.
				if (group != null) {
					group.addPanel(audio);
				} else {
					page.setTemplate(audio);
				}
				audio = null;
			}
		} 
		else if(localName.equals("touch_audio")) {
			if(vcadInfo != null) {
				touchAudio.setVcadInfo(vcadInfo);
				vcadInfo = null;
			}
			if(touchAudio != null) {
				// The touch audio is added to the page, and this field is not cleared afterwards.
				page.addSegment(touchAudio);
			}
		} 
		else if(localName.equals("focus")) {
			if(vcadInfo != null) {
				focus.setVcadInfo(vcadInfo);
				vcadInfo = null;
			}
			if(focus != null) {
				// a focus inside an img belongs to that image
				if (image != null) {
					image.addPanel(focus);
				} else {
					// A focus outside any img is added directly to the page.
					page.addPanel(focus);
				}
				focus = null;
			}
		} else if(localName.equals("img")) {
			if(vcadInfo != null) {
				image.setVcadInfo(vcadInfo);
				vcadInfo = null;
			}
			if(image != null) {
				// An img inside a group goes into that group's frames, otherwise into the page's
				// frames.
				if (group != null) {
					group.addFrame(image);
				} else {
					page.addFrame(image);
				}
				image = null;
			}
		} else if(localName.equals("text")) {
			if(vcadInfo != null) {
				textElement.setVcadInfo(vcadInfo);
				vcadInfo = null;
			}
			if(textElement != null) {
				// A text element inside a group goes to the group, otherwise to the page.
				if (group != null) {
					group.addImage(textElement);
				} else {
					page.addImage(textElement);
				}
				textElement = null;
			}
		} 		
		else if(localName.equals("rich_text")) {
			if(richText != null) {
				// A rich_text inside a group goes to the group, otherwise to the page.
				if (group != null) {
					group.addText(richText);
				} else {
					page.addText(richText);
				}
				richText = null;
			}
		}
		else if(localName.equals("video")) {
			if(vcadInfo != null) {
				video.setVcadInfo(vcadInfo);
				vcadInfo = null;
			}
			if(video != null) {
				// The file name is read at the end tag, after every nested param has been
				// attached, and is recorded as a keyword before the video is stored.
				page.addKeyword(video.getFileName());				
				if (group != null) {
					group.addMedia(video);
				} else {
					page.addMedia(video);
				}
				// Clearing the field makes the next video start tag create a new MediaElement.
				video = null;
			}
		} 
		else if(localName.equals("group")) {
			if(vcadInfo != null) {
				group.setVcadInfo(vcadInfo);
				vcadInfo = null;
			}
			if(group != null) {
				// The closing group is stored in the elements_group that is open at this point.
				elementsGroup.addSection(group);
				group = null;
			}
		} 
		else if(localName.equals("elements_group")) {
			if(vcadInfo != null) {
				elementsGroup.setVcadInfo(vcadInfo);
				vcadInfo = null;
			}
			if(elementsGroup != null) {
				// The elements_group is added to the page only when its tag closes, after all its
				// groups have been added.
				page.addInteraction(elementsGroup);
				elementsGroup = null;
			}
		} else if(localName.equals("img_series_element")) {
			// A frame is added only while a series is open. The field is cleared only in that
			// case.
			if(imageSeries != null) {
				imageSeries.addItem(imageSeriesElement);
				imageSeriesElement = null;
			}
		} else if(localName.equals("img_series")) {
			if(vcadInfo != null) {
				imageSeries.setVcadInfo(vcadInfo);
				vcadInfo = null;
			}
			if(imageSeries != null) {
				// The series goes to the page once all of its frames have been added.
				page.addRegion(imageSeries);
				imageSeries = null;
			}
		} 
	}

	/**
	 * Text content between tags is ignored, because all data come from attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

}
