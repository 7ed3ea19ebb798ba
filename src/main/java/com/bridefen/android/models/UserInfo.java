/*
 * Holds one user's account data, parsed from an XML reply or filled through setters. The
 * constructor runs a SAX handler that only reads attributes of the user, ad, client, host and
 * Information elements and writes them straight into this object's fields. Element text is
 * ignored. Many getters and setters are aliases, so one field can be read or written under several
 * names.
 */
package com.bridefen.android.models;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.bridefen.android.exception.WrappedException;

/**
 * A user record filled from a user XML reply. Parsing never sets passwd, remark, note or tag.
 * Callers use several names for one value: each group of get/set names reads one field.
 */
public class UserInfo implements Serializable {
	/**
	 * Keep this value unchanged so that previously serialized instances still deserialize.
	 */
	private static final long serialVersionUID = 2191171071837871207L;

	private String id;
	private String name;
	private String email;
	private String passwd;
	private String status;
	private String remark = null;
	private String note = null;
	private String tag = null;
	private String token;
	/**
	 * Parsed from the "Currency" attribute; it stays 0 when that attribute is absent.
	 */
	private float currency;

	/**
	 * Key holds the lastversion attribute and value holds the url attribute of the client element.
	 */
	private KeyValue2 client;

	/**
	 * Name comes from the host name attribute and index holds the numeric port.
	 */
	private Option host;

	/**
	 * Holds the content attribute of the Information element as its name.
	 */
	private Tag information;

	// 第三方账号 id、类型、昵称
	private String tid;
	private String ttype;
	private String tusername;
	/**
	 * The third-party fields, perUid, account, phone and address are set only through setters,
	 * never by parsing.
	 */
	private String perUid;
	private String account;
	private String phone;
	private String address;
	// 启动页广告
	private AdFile ad;

	public UserInfo() {

	}

	public UserInfo(String xml) throws WrappedException {
		// Uses the platform default charset. Any parse error, including a bad number in Currency
		// or port, is rethrown as WrappedException, and fields set before the failure keep their
		// values.
		InputStream is = new ByteArrayInputStream(xml.getBytes());
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			saxParser.parse(is, new UserInfoHandler());
		} catch (Exception e) {
			throw new WrappedException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Throwable t) {
				}
			}
		}
	}

	/**
	 * An inner class, so it writes the enclosing UserInfo fields directly. A repeated element
	 * replaces the object parsed earlier, for example a second client element creates a new
	 * KeyValue2.
	 */
	private class UserInfoHandler extends DefaultHandler {

		// 不加载外部实体
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// SAXParserFactory is not namespace aware by default, so localName can arrive empty
			// and qName is used instead.
			if (localName == null || localName.length() <= 0) {
				localName = qName;
			}
			// Element names are compared without regard to case ("USER" matches), but attribute
			// names are compared exactly, so only "Currency" with a capital C is read.
			if ("user".equalsIgnoreCase(localName)) {
				for (int index = 0; index < attributes.getLength(); index++) {
					if (attributes.getLocalName(index).equals("status")) {
						status = attributes.getValue(index);
					} else if (attributes.getLocalName(index).equals("id")) {
						id = attributes.getValue(index);
					} else if (attributes.getLocalName(index).equals("name")) {
						name = attributes.getValue(index);
					} else if (attributes.getLocalName(index).equals("email")) {
						email = attributes.getValue(index);
					} else if (attributes.getLocalName(index).equals("token")) {
						token = attributes.getValue(index);
					} else if (attributes.getLocalName(index).equals(
							"Currency")) {
						// Float.parseFloat throws on non-numeric text, which aborts the whole
						// parse through the constructor.
						currency = Float.parseFloat(attributes.getValue(index));
					}
				}
			} else if ("ad".equalsIgnoreCase(localName)) {
				// The ad element's attributes are read by AdFile itself.
				ad = new AdFile();
				ad.parseAttributes(attributes);
			} else if ("client".equalsIgnoreCase(localName)) {
				client = new KeyValue2();
				for (int index = 0; index < attributes.getLength(); index++) {
					if (attributes.getLocalName(index).equals("lastversion")) {
						client.setKey(attributes.getValue(index));
					} else if (attributes.getLocalName(index).equals("url")) {
						client.setValue(attributes.getValue(index));
					}
				}
			} else if ("host".equalsIgnoreCase(localName)) {
				host = new Option();
				for (int index = 0; index < attributes.getLength(); index++) {
					if (attributes.getLocalName(index).equals("name")) {
						host.setName(attributes.getValue(index));
					} else if (attributes.getLocalName(index).equals("port")) {
						// The port must be an integer string; "8080" gives index 8080, while "80a"
						// aborts the parse.
						host.setIndex(Integer.parseInt(attributes
								.getValue(index)));
					}
				}
			} else if ("Information".equalsIgnoreCase(localName)) {
				information = new Tag();
				for (int index = 0; index < attributes.getLength(); index++) {
					if (attributes.getLocalName(index).equals("content")) {
						information.setName(attributes.getValue(index));
					}
				}
			}
		}

		/**
		 * Does nothing, so nothing needs to happen when an element closes.
		 */
		@Override
		public void endElement(String url, String localName, String qName)
				throws SAXException {

		}

	}

	public KeyValue2 getClient() {
		return client;
	}

	public void setClient(KeyValue2 client) {
		this.client = client;
	}

	public Option getHost() {
		return host;
	}

	public Tag getInformation() {
		return information;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public float getCurrency() {
		return currency;
	}

	public void setCurrency(float currency) {
		this.currency = currency;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * getUserId, setUserId and getUid all read or write id.
	 */
	public String getUserId() {
		return id;
	}

	public void setUserId(String userId) {
		this.id = userId;
	}

	public String getUid() {
		return id;
	}

	/**
	 * getUserName, setUserName, getLoginName and getAccountName all use name.
	 */
	public String getUserName() {
		return name;
	}

	public void setUserName(String userName) {
		this.name = userName;
	}

	public String getLoginName() {
		return name;
	}

	public String getAccountName() {
		return name;
	}

	/**
	 * getPassword and setPassword use the same passwd field as getPasswd and setPasswd.
	 */
	public String getPassword() {
		return passwd;
	}

	public void setPassword(String password) {
		this.passwd = password;
	}

	public String getUserStatus() {
		return status;
	}

	public void setUserStatus(String userStatus) {
		this.status = userStatus;
	}

	/**
	 * getSessionToken and setSessionKey both use token.
	 */
	public String getSessionToken() {
		return token;
	}

	public void setSessionKey(String sessionKey) {
		this.token = sessionKey;
	}

	/**
	 * Writes the same field that getCurrency returns.
	 */
	public void setScore(float score) {
		this.currency = score;
	}

	/**
	 * These tid, ttype and tusername aliases come in pairs, one per naming style, and each pair
	 * writes one field.
	 */
	public String getThirdUserId() {
		return tid;
	}

	public String getThirdPartyId() {
		return tid;
	}

	public void setThirdUserId(String tid) {
		this.tid = tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getThirdType() {
		return ttype;
	}

	public String getThirdPlatform() {
		return ttype;
	}

	public void setThirdType(String ttype) {
		this.ttype = ttype;
	}

	public void setTtype(String ttype) {
		this.ttype = ttype;
	}

	public String getThirdUserName() {
		return tusername;
	}

	public void setThirdUserName(String tusername) {
		this.tusername = tusername;
	}

	public void setTusername(String tusername) {
		this.tusername = tusername;
	}

	public String getPerUid() {
		return perUid;
	}

	public void setPerUid(String perUid) {
		this.perUid = perUid;
	}

	/**
	 * Nickname accessors in both capitalizations use tusername, the same field as the third-party
	 * user name.
	 */
	public String getNickname() {
		return tusername;
	}

	public String getNickName() {
		return tusername;
	}

	public void setNickname(String nickname) {
		this.tusername = nickname;
	}

	/** 本机账号（首个用户的 id） */
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * Writes account, the same field as setAccount.
	 */
	public void setCurrentUserId(String userId) {
		this.account = userId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public AdFile getAd() {
		return ad;
	}

	@Override
	public String toString() {
		// Lists only id, name, passwd, status, email and currency, joined by "; "; null fields
		// print as "null", giving for example "id=7; name=null; ...".
		StringBuffer sb = new StringBuffer();
		sb.append("id=").append(id);
		sb.append("; name=").append(name);
		sb.append("; passwd=").append(passwd);
		sb.append("; status=").append(status);
		sb.append("; email=").append(email);
		sb.append("; currency=").append(currency);
		return sb.toString();
	}

}
