/*
 * Two static checks read the sections of an Interaction and the source strings of their image
 * items, and both return false when there are no sections. Neither keeps state. Only the first
 * check uses the Context, to read the picture content-type string from resources.
 */
package com.bridefen.android.vcpaper.menu;

import android.content.Context;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.model.ImageItem;
import com.bridefen.android.reader.model.Interaction;
import com.bridefen.android.reader.model.Section;

public class PageChecker {
	/**
	 * Returns true only when two things hold. Every section must have at least one image whose
	 * source contains the picture content-type string. At least one section must have alias and
	 * name both null, or both empty. The first section that fails the image test ends the scan
	 * with false. A pair where one is null and the other is empty does not count, because
	 * equalsIgnoreCase on null is false.
	 */
	public static boolean hasEmptyImageSlot(Interaction inter,Context context) {
		boolean found = false;
		for (int i = 0;i < inter.getSections().size();i++) {
			if (inter.getSections().get(i).getImages() == null ||
					(inter.getSections().get(i).getImages() != null &&  
					inter.getSections().get(i).getImages().size() <= 0)) {
				return false;
			}
			boolean hasPicture = false;
			for (ImageItem item : inter.getSections().get(i).getImages()) {
				if (item.getSource().contains(context.getString(R.string.content_type_picture))) {
					hasPicture = true;
				}
			}
			if (hasPicture == false) return false;
			if ( (inter.getSections().get(i).getAlias() == null
						&& inter.getSections().get(i).getName() == null )
						|| 
						("".equalsIgnoreCase(inter.getSections().get(i).getAlias())
								&& "".equalsIgnoreCase(inter.getSections().get(i).getName())) ) {
				found = true;
			}
		}
		
		return found;
	}
  
	/**
	 * Walks sections in order: a section with exactly one picture and no list sets
	 * hasSinglePicture, then continues. The first section with a list sets hasList and stops. The
	 * result is true only if a list section follows at least one single-picture section.
	 */
	public static boolean hasSingleImageList(Interaction inter,Context context){
		boolean result = false;
		boolean hasList = false;
		boolean hasSinglePicture = false;
		for (Section section : inter.getSections()) {
			if (section.getImages() == null || 
					(section.getImages() != null && 
					section.getImages().size() <= 0)) {
			
				// A section without images stops the walk. hasList is still false at this point,
				// because any earlier list section would already have broken the loop, so the
				// result is false.
				break;
			}
			int pictureCount = 0;
			for (ImageItem item : section.getImages()) {
				// Matches a hard-coded literal here, not a string resource.
				if (item.getSource().contains("图片")) {
					pictureCount++;
				}
				if (item.getSource().contains("列表")) {
					hasList = true;
					// Picture items that come after the list item in the same section are not
					// counted.
					break;
				}
			}
			if (hasList == false) {
				if (pictureCount == 1) {
					hasSinglePicture = true;
				} else {
					break;
				}
			} else {
				break;
			}
		}
		if (hasList == true && hasSinglePicture == true) {
			result = true;
		}
		
		return result;
	}
}
