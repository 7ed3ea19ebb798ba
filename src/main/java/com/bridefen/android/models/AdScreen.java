/*
 * Builds an ad screen configuration from XML with a SAX parser. An inner handler writes straight
 * into the enclosing object's fields as events arrive: the config element sets the playback
 * integers, the ads element starts the list, each ad element becomes an AdAction, and each file
 * element becomes an AdFile that is attached to the current ad when it closes. The id, create time
 * and expire time are not read from the XML and are left for the setters.
 */
package com.bridefen.android.models;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.bridefen.android.exception.WrappedException;

public class AdScreen implements Serializable{
	private static final long serialVersionUID = -2294151714064679659L;
	/** 当前广告屏ID **/
	private int adId;
	/** 播放方式 **/
	private int play;
	/** 轮播的时间间隔 **/
	private int interval;
	/** 轮播次数 **/
	private int cycle;
	/**列表**/
	private List<AdAction> list;
	/**列表个数**/
	private int size;
	// 过期时间
	private long expireTime;
	// 创建时间
	private long createTime;
	
	public AdScreen(){
		super();
	}
	/**
	 * Any parser failure reaches the caller as a WrappedException, including a
	 * NumberFormatException from a non-numeric config attribute. An error while closing the byte
	 * stream is ignored.
	 */
	public AdScreen(String xml) throws WrappedException {
		ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			AdScreenHandler handler = new AdScreenHandler();
			parser.parse(bis, handler);
		} catch (Exception e) {
			throw new WrappedException(e);
		} finally {
			if (bis != null)
				try {
					bis.close();
				} catch (Throwable e) {
				}
		}
	}
	/**
	 * Takes ownership of the stream: it is closed whether parsing succeeds or fails, so the caller
	 * must not reuse it.
	 */
	public AdScreen(InputStream bis) throws WrappedException {
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			AdScreenHandler handler = new AdScreenHandler();
			parser.parse(bis, handler);
		} catch (Exception e) {
			throw new WrappedException(e);
		} finally {
			if (bis != null)
				try {
					bis.close();
				} catch (Throwable e) {
				}
		}
	}
	
	private class AdScreenHandler extends DefaultHandler{
		
		AdAction currentAd = null;
		String currentTag = null;
		AdFile currentFile = null;
		
		@Override
		public void startDocument() {
			
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Config attributes are matched by qualified name, unlike AdFile, which matches by
			// local name. Unknown attributes are skipped.
			if("config".equals(qName)){
				for(int i = 0; i < attributes.getLength(); i++){
					if(attributes.getQName(i).equals("play")){
						play = Integer.parseInt(attributes.getValue(i));
					}else if(attributes.getQName(i).equals("interval")){
						interval = Integer.parseInt(attributes.getValue(i));
					}else if(attributes.getQName(i).equals("cycle")){
						cycle = Integer.parseInt(attributes.getValue(i));
					}
				}
			}else if("ads".equals(qName)){
				// A second ads element would replace the list and drop the ads collected before
				// it.
				list = new ArrayList<AdAction>();
			}else if("ad".equals(qName)){
				// Each ad starts with an empty file list, so endElement can add files to it
				// without a null check.
				currentAd = new AdAction();
				currentAd.setFiles(new ArrayList<AdFile>());
				currentAd.parseAttributes(attributes);
			}else if("file".equals(qName)){
				currentFile = new AdFile();
				currentFile.parseAttributes(attributes);
			}
			currentTag = qName;
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// The ad is added only on its end tag, after its files were attached. An ad that
			// closes before any ads element has started finds the list null, and the resulting
			// NullPointerException is wrapped by the constructor.
			if(qName.equals("ad")){
				list.add(currentAd);
			}
			if(qName.equals("file")){
				currentAd.addFile(currentFile);
			}
			// size matches the list count only once the ads element closes. Without an ads element
			// it stays 0 and the list stays null.
			if(qName.equals("ads")){
				size = list.size();
			}
			currentTag = null;
		}
		
		@Override
		public void endDocument() {
		}
		
		
	}
	public int getAdId() {
		return adId;
	}
	public void setAdId(int adId) {
		this.adId = adId;
	}
	public int getPlay() {
		return play;
	}
	public void setPlay(int play) {
		this.play = play;
	}
	public int getInterval() {
		return interval;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public int getCycle() {
		return cycle;
	}
	public void setCycle(int cycle) {
		this.cycle = cycle;
	}
	public List<AdAction> getList() {
		return list;
	}
	public void setList(List<AdAction> list) {
		this.list = list;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public long getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	@Override
	public String toString() {
		return "AdScreen [adId=" + adId + ", play=" + play + ", interval="
				+ interval + ", cycle=" + cycle + ", list=" + list + ", size="
				+ size + ", createTime=" + createTime + ", expireTime="
				+ expireTime + "]";
	}
}
