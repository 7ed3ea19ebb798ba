/*
 * Parses a channel tree from XML into a list of top-level Channel objects, whose children hold
 * nested channels. A stack of open tag names tracks nesting while SAX events arrive. The depth
 * passed in, plus AppConfig.versionNum, sets how deep the first channel level sits. Deeper channel
 * elements are attached under the most recently added channel one level up, and total counts only
 * the top-level channels.
 */
package com.bridefen.android.models;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.bridefen.android.AppConfig;
import com.bridefen.android.exception.WrappedException;

/**
 * 频道列表对象
 */
public class ChannelList implements Serializable {

	private static final long serialVersionUID = -8485330263749071272L;
	// 频道列表
	private List<Channel> channels;
	// 总数
	private int total;
	// 频道深度
	private int depth;
	
	

	public int getTotal() {
		return total;
	}
	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		if(channels != null){
			sb.append("[");
			for(Channel c : channels){
				sb.append(c.toString()).append(";");
			}
			sb.append("]");
		}
		return sb.toString();
	}
	
	
	public List<Channel> getChannels() {
		return channels;
	}
	public void setChannels(List<Channel> channels) {
		this.channels = channels;
	}
	public ChannelList(){
		channels = null;
		total = 0;
	}
	/**
	 * 解析频道列表XML
	 * 
	 */
	public ChannelList(String xml,int depth) throws WrappedException {
		// depth must be set before parsing starts, because the handler reads it on every channel
		// element.
		this.depth = depth;
		ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			ChannelListHandler handler = new ChannelListHandler();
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
	 * 频道对象解析
	 */
	private class ChannelListHandler extends DefaultHandler {

		/**
		 * Pushed and popped under the same name rule in startElement and endElement, so its size
		 * is the current nesting depth, with the root counted as 1.
		 */
		private Stack<String> tagStack = new Stack<String>(); // 标签信息栈

		@Override
		public void startDocument() throws SAXException {
			channels = new ArrayList<Channel>();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {

			// 取得标签名
			if (null == localName || localName.length() <= 0) {
				localName = qName;
			}
			if (null != localName && localName.length() > 0) {
				tagStack.push(localName);
			}
			// 解析频道对象
			if ("channel".equalsIgnoreCase(localName)) {
				// Let d be depth plus versionNum. A channel counts only at stack size d or more,
				// and only when the element directly under the root is a channel; its level is the
				// size minus d. For example, with d = 2, root/channel gives level 0 (the top list)
				// and root/channel/channel gives level 1 (a child of the last top-level channel).
				if(tagStack.size()>=depth+AppConfig.versionNum && "channel".equalsIgnoreCase(tagStack.get(1))){
					Channel channel = new Channel();
					channel.parseAttributes(attributes);
					addChannelAt(channels,channel,tagStack.size()-(depth+AppConfig.versionNum));	
				}
			}

		}

		/**
		 * Walks num levels down, taking the last channel of each list at every step. If a list on
		 * the way is null or empty, the channel is dropped.
		 */
		private void addChannelAt(List<Channel> channels,Channel channel,int num){
			if(num < 1){
				channels.add(channel);
			}else{
				if(null != channels && channels.size() > 0)
					addChannelAt(channels.get(channels.size() - 1).getChildren(),channel, num - 1);
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// 取得标签名
			if (null == localName || localName.length() <= 0) {
				localName = qName;
			}
			if (null != localName && localName.length() > 0) {
				tagStack.pop();
			}
		}

		@Override
		public void endDocument() throws SAXException {
			total = channels.size();
		}
	}

	public void setTotal(int total) {
		this.total = total;
	}
	

	/**
	 * Makes a shallow copy: the list is new but holds the same Channel objects. getChannels() must
	 * not be null here, because addAll throws on a null collection.
	 */
	public ChannelList copy(){
		ChannelList newList = new ChannelList();
		List<Channel> channels = new ArrayList<Channel>();
		channels.addAll(this.getChannels());
		newList.setChannels(channels);
		newList.setTotal(this.getTotal());
		newList.depth = this.depth;
		return newList;
	}
	
	
}
