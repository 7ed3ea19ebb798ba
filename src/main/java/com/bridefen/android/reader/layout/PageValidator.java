package com.bridefen.android.reader.layout;

import com.bridefen.android.reader.model.Interaction;

public class PageValidator {

    /**
     * Returns true when some section has both an empty alias and an empty name. Returns false as
     * soon as any section has null frames.
     */
    public static boolean hasEmptyEntries(Interaction item) {
        boolean flag = false;
        for (int i = 0; i < item.getSections().size(); i++) {
            if ((item.getSections().get(i).getFrames() == null)
                    || (item.getSections().get(i).getFrames().size() < 0)
                    ) {
                return false;
            }
            // If only one of alias or name is null, the second check treats the
            // null value as not empty.
            if ((item.getSections().get(i).getAlias() == null && item
                    .getSections().get(i).getName() == null)
                    ||("".equalsIgnoreCase(item.getSections().get(i).getAlias())&&"".equalsIgnoreCase(item.getSections().get(i).getName()))) {
                flag = true;
            }
        }
        return flag;
    }

}
