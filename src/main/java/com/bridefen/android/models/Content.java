/*
 * Represents one content item and fills it from XML attributes. The same parseAttributes routine
 * serves two paths: the XML constructor runs it on a content element at depth 2 and adds each
 * package element at depth 3 as a Product, while ContentList builds Content objects and calls it
 * directly. The no-argument constructor starts every string field as empty, whereas the XML
 * constructor leaves strings that are absent from the XML as null. sameContent compares two items
 * field by field.
 */
package com.bridefen.android.models;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.bridefen.android.exception.WrappedException;

public class Content implements Serializable {

    private static final long serialVersionUID = 3749287057075026417L;
    // ID
    private int id;

    // 名称
    private String name;

    // 作者
    private String author;

    // 描述
    private String desc;

    // icon

    private String icon;
    // 封面

    private String cover;

    // 内容类型
    private String type;

    // 包名
    private List<Product> packages;

    // 所属频道
    private String channels;

    // 点击率
    private String hit;

    // 评论
    private String comment;

    private String remark;

    /**
     * Replaces the list reference, so later addPackage calls append to the list passed in.
     */
    public void setPackages(List<Product> packages) {
        this.packages = packages;
    }

    // 评分
    private float score;
    // 评分数
    private int scoreCount;
    // 日期
    private Date date;

    /**
     * Holds the part of the mcp attribute before its first comma, or the whole value if no split
     * happens; see parseAttributes.
     */
    private String mcpFirst;

    /**
     * Holds the part of the mcp attribute after its first comma. It is left unchanged when the
     * value has no comma past the first character.
     */
    private String mcpSecond;

    /**
     * Compares field by field. Each guard rules out this field being null while the other is not;
     * if both are null the field counts as equal. The score counts as equal within 0.0001. Two
     * null dates count as equal.
     */
    public boolean sameContent(Content second) {

        // author, desc and packages are not compared, so two items that differ only there count as
        // the same.
        return second != null && this.getId() == second.getId()
                && !(this.getName() == null && second.getName() != null)
                && (this.getName() == null || this.getName().equals(second.getName()))
                && !(this.getIcon() == null && second.getIcon() != null)
                && (this.getIcon() == null || this.getIcon().equals(second.getIcon()))
                && !(this.getCover() == null && second.getCover() != null)
                && (this.getCover() == null || this.getCover().equals(second.getCover()))
                && !(this.getType() == null && second.getType() != null)
                && (this.getType() == null || this.getType().equals(second.getType()))
                && !(this.getMcpFirst() == null && second.getMcpFirst() != null)
                && (this.getMcpFirst() == null || this.getMcpFirst().equals(second.getMcpFirst()))
                && !(this.getMcpSecond() == null && second.getMcpSecond() != null)
                && (this.getMcpSecond() == null || this.getMcpSecond().equals(second.getMcpSecond()))
                && !(this.getChannels() == null && second.getChannels() != null)
                && (this.getChannels() == null || this.getChannels().equals(second.getChannels()))
                && !(Math.abs(this.getScore() - second.getScore()) > 0.0001F)
                && this.getScoreCount() == second.getScoreCount()
                && !(this.getHit() == null && second.getHit() != null)
                && (this.getHit() == null || this.getHit().equals(second.getHit()))
                && !(this.getCommentText() == null && second.getCommentText() != null)
                && (this.getCommentText() == null || this.getCommentText().equals(second.getCommentText()))
                && (this.getDate() == null ? second.getDate() == null : this.getDate().equals(second.getDate()))
                && !(this.getRemark() == null && second.getRemark() != null)
                && (this.getRemark() == null || this.getRemark().equals(second.getRemark()));

    }


    /**
     * Every string field starts as an empty string rather than null. id, score and scoreCount are
     * 0, and date and packages stay null until set.
     */
    public Content() {
        name = "";
        author = "";
        desc = "";
        icon = "";
        cover = "";
        type = "";
        channels = "";
        hit = "";
        comment = "";
        remark = "";
        mcpFirst = "";
        mcpSecond = "";
    }

    /**
     * 构造函数 解析创作类型对象
     *
     * @throws WrappedException
     */
    public Content(String xml) throws WrappedException {
        // Does not run the no-argument constructor, so a string field with no matching attribute
        // stays null. Parse failures, including a non-numeric id, score or scoreCount, reach the
        // caller as a WrappedException.
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        try {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            ContentHandler handler = new ContentHandler();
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
     * Content内部类
     */
    private class ContentHandler extends DefaultHandler {
        /**
         * Holds the names of the open elements; its size is the nesting depth, with the root at 1.
         */
        private Stack<String> tagStack = new Stack<String>(); // 标签信息栈

        @Override
        public void startDocument() throws SAXException {

        }

        @Override
        public void startElement(String uri, String localName,
                                 String qName, Attributes attributes)
                throws SAXException {
            // SAX leaves the local name empty when namespace processing is off, so the qualified
            // name is used instead. Only non-empty names are pushed, which keeps the pushes
            // matched with the pops in endElement.
            if (null == localName || localName.length() <= 0) {
                localName = qName;
            }

            if (null != localName && localName.length() > 0) {
                tagStack.push(localName);
            }
            // 取得Content对象
            if ("content".equalsIgnoreCase(localName)) {
                // Depth 2 means the content element is a direct child of the root, and its
                // attributes go onto this object.
                if (tagStack.size() == 2) {
                    parseAttributes(attributes);
                }
            }
            // 取得packaget列表
            if ("package".equalsIgnoreCase(localName)) {
                // Any package element at depth 3 is accepted without checking its parent's name,
                // and each one is appended through addPackage.
                if (tagStack.size() == 3) {
                    Product product = new Product();
                    product.readAttributes(attributes);
                    addPackage(product);
                }
            }
        }

        @Override
        public void endElement(String uri, String localName,
                               String qName) throws SAXException {

            // 取得标签名
            if (null == localName || localName.length() <= 0) {
                localName = qName;
            }

            // Pops under the same non-empty-name rule as the push, so the stack stays balanced.
            if (null != localName && localName.length() > 0) {
                tagStack.pop();
            }
        }

        @Override
        public void endDocument() throws SAXException {
        }

    }

    /**
     * 解析创作类型属性
     */
    public void parseAttributes(Attributes attributes) {
        // Matches each attribute by local name. Unknown attributes are skipped, and a field with
        // no attribute keeps its current value. A null attributes object leaves the item
        // unchanged.
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                if (attributes.getLocalName(i).equals("id")) {
                    // parseInt throws NumberFormatException on a non-numeric id, and the exception
                    // escapes this method.
                    setId(Integer.parseInt(attributes.getValue(i)));
                } else if (attributes.getLocalName(i).equals("name")) {
                    setName(attributes.getValue(i));
                } else if (attributes.getLocalName(i).equals("author")) {
                    setAuthor(attributes.getValue(i));
                } else if (attributes.getLocalName(i).equals("desc")) {
                    setDesc(attributes.getValue(i));
                } else if (attributes.getLocalName(i).equals("icon")) {
                    if (attributes.getValue(i) != null) {
                        // icon and cover are URL-decoded, so percent-escapes become characters and
                        // '+' becomes a space.
                        setIcon(URLDecoder.decode(attributes
                                .getValue(i)));
                    }
                } else if (attributes.getLocalName(i).equals("cover")) {
                    if (attributes.getValue(i) != null) {
                        setCover(URLDecoder.decode(attributes
                                .getValue(i)));
                    }
                } else if (attributes.getLocalName(i).equals("type")) {
                    setType(attributes.getValue(i));
                } else if (attributes.getLocalName(i).equals("mcp")) {
                    if (attributes.getValue(i) != null) {
                        // Splits at the first comma only when that comma is past index 0. For
                        // example, 'a,b' gives first 'a' and second 'b', and 'a,b,c' gives 'a' and
                        // 'b,c'. In ',b' the comma is at index 0, so the whole ',b' becomes first.
                        // When there is no split, mcpSecond keeps its earlier value.
                        if (attributes.getValue(i).indexOf(",") > 0) {
                            setMcpFirst(attributes.getValue(i).substring(0,
                                    attributes.getValue(i).indexOf(",")));
                            setMcpSecond(attributes.getValue(i).substring(
                                    attributes.getValue(i).indexOf(",") + 1));
                        } else {
                            setMcpFirst(attributes.getValue(i));
                        }
                    }
                } else if (attributes.getLocalName(i).equals("channels")) {
                    setChannels(attributes.getValue(i));
                } else if (attributes.getLocalName(i).equals("score")) {
                    // A non-numeric score or scoreCount throws NumberFormatException out of this
                    // method.
                    setScore(Float.parseFloat(attributes.getValue(i)));
                } else if (attributes.getLocalName(i).equals("scoreCount")) {
                    setScoreCount(Integer.parseInt(attributes.getValue(i)));
                } else if (attributes.getLocalName(i).equals("hit")) {
                    setHit(attributes.getValue(i));
                } else if (attributes.getLocalName(i).equals("comment")) {
                    setComment(attributes.getValue(i));
                } else if (attributes.getLocalName(i).equals("date")) {
                    try {
                        // parse ignores any text after a matching year-month-day prefix. An
                        // unparseable value falls back to the current time rather than leaving
                        // date unset.
                        setDate(new SimpleDateFormat("yyyy-MM-dd")
                                .parse(attributes.getValue(i)));
                    } catch (ParseException e) {
                        setDate(new Date());
                    }
                } else if (attributes.getLocalName(i).equals("remark")) {
                    setRemark(attributes.getValue(i));
                }
            }
        }
    }

    /**
     * 添加一个包
     *
     * @param product
     */
    public void addPackage(Product product) {
        // The list is created on first use, so getPackages returns null for an item with no
        // packages.
        if (this.packages == null) {
            this.packages = new ArrayList<Product>();
        }
        this.packages.add(product);
    }

    /**
     * 获得所有的包
     *
     * @return
     */
    public List<Product> getPackages() {
        // Returns the live list, not a copy. It is null until a package is added or a list is set.
        return this.packages;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChannels() {
        return channels;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public float getScore() {
        return score;
    }

    /**
     * The Float argument is unboxed, so passing null throws a NullPointerException.
     */
    public void setScore(Float score) {
        this.score = score;
    }

    public int getScoreCount() {
        return scoreCount;
    }

    /**
     * Returns the same value as getScoreCount.
     */
    public int getTotalReviews() {
        return scoreCount;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public String getHit() {
        return hit;
    }

    public void setHit(String hit) {
        this.hit = hit;
    }

    public String getMcpFirst() {
        return mcpFirst;
    }

    public void setMcpFirst(String mcpFirst) {
        this.mcpFirst = mcpFirst;
    }

    public String getMcpSecond() {
        return mcpSecond;
    }

    public void setMcpSecond(String mcpSecond) {
        this.mcpSecond = mcpSecond;
    }

    /**
     * Returns the same field as getComment; sameContent reads the comment through this method.
     */
    public String getCommentText() {
        return comment;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
