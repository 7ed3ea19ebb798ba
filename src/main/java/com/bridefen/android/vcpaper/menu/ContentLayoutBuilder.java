/*
 * Splits one Interaction into a list part and a body part and renders them together. arrange must
 * run first: it copies the source's style into two new Interactions, sends every section holding
 * an image whose source contains "列表" to the list unchanged, and copies the rest into the body
 * with image positions moved relative to the source's hit area. render then draws the body into a
 * separate header layout and hands that header, with the list sections, to a PaperListLayout,
 * which renders into the parent.
 */
package com.bridefen.android.vcpaper.menu;

import android.content.Context;

import com.bridefen.android.reader.layout.LayoutItem;
import com.bridefen.android.reader.layout.PageLayout;
import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.model.ImageItem;
import com.bridefen.android.reader.model.Interaction;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.model.PageDtd;
import com.bridefen.android.reader.model.Section;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.vcpaper.data.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class ContentLayoutBuilder extends LayoutItem
{

    private Interaction sourceLayout;
    private Interaction bodyLayout;
    private Interaction listLayout;
    /**
     * Gives the body renderer its page info and supplies the column name used for missing covers.
     */
    private PageDtd page;

    public ContentLayoutBuilder(Interaction sourceLayout, PageDtd page)
    {
        this.sourceLayout = sourceLayout;
        this.listLayout = new Interaction();
        this.bodyLayout = new Interaction();
        this.page = page;
    }

    public void arrange(ReaderConfig layoutOptions)
    {
        copyStyle(listLayout, sourceLayout);
        copyStyle(bodyLayout, sourceLayout);

        // Only the list layout takes the source's hit rectangle; the body layout gets no hit
        // rectangle here.
        listLayout.setHitLeft(sourceLayout.getHitLeft());
        listLayout.setHitTop(sourceLayout.getHitTop());
        listLayout.setHitWidth(sourceLayout.getHitWidth());
        listLayout.setHitHeight(sourceLayout.getHitHeight());

        // Sections with an image whose source contains "列表" go to the list;
        // the others are copied into the body, relative to the hit area.
        Section bodySection;
        boolean isList;

        for (Section source : sourceLayout.getSections())
        {
            isList = false;

            // One matching image is enough, so the scan stops at the first match; a section with
            // no images goes to the body.
            for (ImageItem frame : source.getImages())
            {
                if (frame.getSource().contains("列表"))
                {
                    isList = true;
                    break;
                }
            }

            if (isList)
            {
                // The same Section object is added, so the list shares it with the source; only
                // body sections are new copies.
                listLayout.addSection(source);
            }
            else
            {

                bodySection = new Section();
                copyBlock(bodySection, source, layoutOptions);

                bodyLayout.addSection(bodySection);
            }
        }
    }

    @Override
    public boolean render(Context context, AbsoluteLayout parent, ReaderConfig layoutOptions,
            LoadOptions loadOptions)
    {

        AbsoluteLayout headerLayout = new AbsoluteLayout(context);

        PageLayout bodyRenderer = new PageLayout(bodyLayout);
        bodyRenderer.setPageInfo(page);
        bodyRenderer.setImageMode(true);
        // headerLayout is new and not added to any parent here; the body reaches the screen only
        // through PaperListLayout below.
        bodyRenderer.render(context, headerLayout, layoutOptions, loadOptions);

        PaperListLayout panelRenderer = new PaperListLayout(listLayout);
        panelRenderer.setListLayout(headerLayout);

        List<ChannelItem> items = panelRenderer.parseItems();
        for (ChannelItem item : items)
        {
            // Items parsed without a cover take the page's column name; this runs before the list
            // renders so those items already carry it.
            if (item.getCover() == null)
            {
                item.setCover(page.getColumnName());
            }
        }
        panelRenderer.render(context, parent, layoutOptions, loadOptions);

        return false;
    }

    private void copyStyle(Interaction targetSection, Interaction sourceSection)
    {
        targetSection.setMode(sourceSection.getMode());
        targetSection.setResource(sourceSection.getResource());
        targetSection.setAction(sourceSection.getAction());
        targetSection.setDirection(sourceSection.getDirection());
        targetSection.setConsumed(sourceSection.getConsumed());
        targetSection.setEventType(sourceSection.getEventType());
    }

    /**
     * Copies the section's placement and style values one by one and gives it fresh copies of
     * every image.
     */
    private void copyBlock(Section targetSection, Section sourceSection, ReaderConfig layoutOptions)
    {
        targetSection.setPanels(sourceSection.getPanels());
        targetSection.setHeight(sourceSection.getHeight());
        targetSection.setFrames(sourceSection.getFrames());
        targetSection.setZIndex(sourceSection.getZIndex());
        targetSection.setAlias(sourceSection.getAlias());
        targetSection.setName(sourceSection.getName());
        targetSection.setName(sourceSection.getTag());

        targetSection.setLeft(sourceSection.getLeft());
        targetSection.setTop(sourceSection.getTop());
        targetSection.setWidth(sourceSection.getWidth());
        targetSection.setBackground(sourceSection.getBackground());

        ImageItem targetFrame;
        List<ImageItem> outputFrames = new ArrayList<ImageItem>();

        for (ImageItem frame : sourceSection.getImages())
        {
            targetFrame = new ImageItem();
            // Each image is copied first so the position change below leaves the source's image
            // untouched.
            targetFrame.copyFrom(frame);

            // The offset is the hit origin: with a frame left of 300 and a hit left of 100 the new
            // left is 200, then reduced further by a ReaderConfig value; top is handled the same
            // way with the hit top.
            targetFrame.setLeft(frame.getLeft() - sourceLayout.getHitLeft() - layoutOptions.getOrientation());
            targetFrame.setTop(frame.getTop() - sourceLayout.getHitTop() - layoutOptions.getViewMode());

            outputFrames.add(targetFrame);
        }

        targetSection.setImages(outputFrames);
    }
}
