package com.bridefen.android.reader.common.video;

import com.bridefen.android.vcpaper.PaperVideoPlayerActivity;

/**
 * The full-screen player a page's video button opens. It reads the same extras (fileName,
 * bookPath, key, encryption, locationType) as the paper's player, which it is.
 */
public class PopupVideoPlayerActivity extends PaperVideoPlayerActivity {
}
