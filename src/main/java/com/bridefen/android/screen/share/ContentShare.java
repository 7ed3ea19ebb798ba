/*
 * Shares a Content item through ShareSDK. share() initialises the SDK, formats one message from a
 * string resource and the content's description, shows a toast, then builds ShareParams for the
 * platform chosen by shareType and passes them to that platform together with a new ShareListener.
 * The three constructors decide which optional parts exist: a share URL switches most branches to
 * a link share, and an image path supplies a local image. Results are reported only as log lines.
 */
package com.bridefen.android.screen.share;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bridefen.android.common.Logger;
import com.bridefen.android.common.StringUtil;
import com.bridefen.android.common.ToastUtil;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Content;
import com.bridefen.share.R;

import java.util.HashMap;

public class ContentShare implements ShareHandler {
    private static final String LOG_TAG = "ContentShare";
    private Content content;
    /**
     * Local image file. It is preferred over the cover when there is no share URL, and used only
     * when the cover is null when there is one.
     */
    private String imagePath;
    /**
     * When null, each branch takes its no-link path. The two WeChat branches then send an image
     * share.
     */
    private String shareUrl;

    /**
     * Leaves shareUrl and imagePath null, so every branch uses the HTTP prefix plus the cover as
     * its image.
     */
    public ContentShare(Content content) {
        this.content = content;
    }

    public ContentShare(Content content,String shareUrl) {
        this.content = content;
        this.shareUrl=shareUrl;
    }

    public ContentShare(Content content,String shareUrl,String imagePath) {
        this.content = content;
        this.shareUrl=shareUrl;
        this.imagePath=imagePath;
    }


    @Override
    public void share(Context context,boolean platform, int shareType) {
        // Initialised on every call, before any getPlatform lookup.
        ShareSDK.initSDK(context);
        // Built once and reused by every branch; the description fills the resource's format
        // argument.
        String msg=String.format(context.getResources().getString(R.string.weibo_share_tosb), content.getDesc());
        // Shown before shareType is checked, so it also appears for values that match no branch,
        // such as 3 or 8.
        ToastUtil.show("分享正在后台操作...");
        /**
         *分享到微信朋友
         */
        if(shareType==1){
            //构建具体的分享参数
            Platform target = ShareSDK.getPlatform(Wechat.NAME);  //平台的唯一标识
            // Type 1. No isClientValid check is made here, unlike types 2, 4 and 5.
            target.setPlatformActionListener(new ShareListener()); //设置分享事件回调
            Wechat.ShareParams params = new Wechat.ShareParams();
            params.setTitle(content.getName());  //分享标题
            params.setText(msg);
            // With a URL this is a webpage share whose image is the cover used as-is, else the
            // local path, else nothing. Without a URL it is an image share from the local path,
            // else the prefix plus the cover. For a prefix P and cover "c.jpg" that gives
            // "Pc.jpg".
            if(shareUrl!=null){
                params.setUrl(shareUrl);
                params.setTitleUrl(shareUrl);
                params.setShareType(Platform.SHARE_WEBPAGE);
                if(content.getCover()!=null){
                    params.setImageUrl(content.getCover());
                }else if(imagePath!=null){
                    params.setImagePath(imagePath);
                }
            }else {
                params.setShareType(Platform.SHARE_IMAGE);
                if(imagePath!=null){
                    params.setImagePath(imagePath);
                }else {
                    params.setImageUrl(HttpHeaders.getHttpPrefix(context)+ content.getCover());
                }
            }
            params.setText(msg);
            target.share(params);
        }
        /**
         *分享到微信朋友圈
         */
        if(shareType==2){
            //构建具体的分享参数
            Platform target = ShareSDK.getPlatform(WechatMoments.NAME);
            // Type 2 builds and shares only when the client check passes. Otherwise it only shows
            // a toast.
            if(target.isClientValid()){
                target.setPlatformActionListener(new ShareListener()); //设置分享事件回调
                WechatMoments.ShareParams params = new WechatMoments.ShareParams();
                params.setTitle(content.getName());  //分享标题
                if(shareUrl!=null){
                    params.setText(msg);
                    params.setShareType(Platform.SHARE_WEBPAGE);
                    params.setUrl(shareUrl);
                    params.setTitleUrl(shareUrl);
                    if(content.getCover()!=null){
                        params.setImageUrl(content.getCover());
                    }else if(imagePath!=null){
                        params.setImagePath(imagePath);
                    }
                }else {
                    params.setShareType(Platform.SHARE_IMAGE);
                    if(imagePath!=null){
                        params.setImagePath(imagePath);
                    }else {
                        params.setImageUrl(HttpHeaders.getHttpPrefix(context)+ content.getCover());
                    }
                }
                params.setText(msg);
                target.share(params);
            }else{
                ToastUtil.show("请安装微信客户端");
            }
        }
        /**
         *分享到新浪微博
         */
        if(shareType==4){
            // Type 4 sets no share type. With a URL, the link is added to the text after a space,
            // so message "M" and URL "u" give "M u".
            Platform target = ShareSDK.getPlatform(SinaWeibo.NAME);
            if(target.isClientValid()){
                SinaWeibo.ShareParams params = new SinaWeibo.ShareParams();
                params.setTitle(content.getName());
                if(shareUrl!=null){
                    params.setText(msg+" "+shareUrl);
                    if(content.getCover()!=null){
                        params.setImageUrl(content.getCover());
                    }else if(imagePath!=null){
                        params.setImagePath(imagePath);
                    }
                }else {
                    if(imagePath!=null){
                        params.setImagePath(imagePath);
                    }else {
                        params.setImageUrl(HttpHeaders.getHttpPrefix(context)+ content.getCover());
                    }
                    params.setText(msg);
                }
                // Here the listener is attached after the params are built, just before sharing.
                target.setPlatformActionListener(new ShareListener()); //设置分享事件回调
                target.share(params);
            }else {
                ToastUtil.show("请安装新浪微博客户端");
            }
        }
        /**
         *分享到QQ空间
         */
        if(shareType==5){
            //构建具体的分享参数
            QZone.ShareParams params = new QZone.ShareParams();
            // Type 5 adds the content name in front only when the formatted message is blank.
            // Otherwise the message is used alone.
            if(StringUtil.isBlank(msg)){
                params.setText(content.getName()+msg);  //分享文本
            }else{
                params.setText(msg);  //分享文本
            }
            // Without a URL this branch sets no title or title URL, only text and an image.
            if(shareUrl!=null){
                if(content.getCover()!=null){
                    params.setImageUrl(content.getCover());
                }else if(imagePath!=null){
                    params.setImagePath(imagePath);
                }
                params.setTitle(content.getName());  //分享标题
                params.setTitleUrl(shareUrl); //网友点进链接后，可以看到分享的详情
            }else {
                if(imagePath!=null){
                    params.setImagePath(imagePath);
                }else {
                    params.setImageUrl(HttpHeaders.getHttpPrefix(context)+ content.getCover());
                }
            }
            // The params are built before the client check, so when the check fails they are
            // discarded and only a toast is shown.
            Platform target = ShareSDK.getPlatform(QZone.NAME);
            if(target.isClientValid()){
                target.setPlatformActionListener(new ShareListener()); //设置分享事件回调
                target.share(params);
            }else {
                ToastUtil.show("请安装腾讯QQ客户端");
            }
        }
        /**
         *分享到QQ
         */
        if(shareType==6){
            // Type 6 has no client check. Text and title are set only when a URL exists, so a
            // no-link share carries just an image.
            QQ.ShareParams params = new QQ.ShareParams();
            if(shareUrl!=null){
                if(content.getCover()!=null){
                    params.setImageUrl(content.getCover());
                }else if(imagePath!=null){
                    params.setImagePath(imagePath);
                }
                params.setTitle(content.getName());  //分享标题
                params.setTitleUrl(shareUrl); //网友点进链接后，可以看到分享的详情
                params.setText(msg);  //分享文本
            }else {
                if(imagePath!=null){
                    params.setImagePath(imagePath);
                }else {
                    params.setImageUrl(HttpHeaders.getHttpPrefix(context)+ content.getCover());
                }
            }
            Platform target = ShareSDK.getPlatform(QQ.NAME);
            target.setPlatformActionListener(new ShareListener()); //设置分享事件回调
            target.share(params);
        }
        /**
         *分享邮箱
         */
        if(shareType==7){
            Email.ShareParams params = new Email.ShareParams();
            params.setTitle(content.getName());  //分享标题
            if(shareUrl!=null){
                // Type 7 adds the URL after a fixed label in the text and also sets it as the
                // title URL.
                params.setText(msg+" 链接"+shareUrl);  //分享文本
                if(content.getCover()!=null){
                    params.setImageUrl(content.getCover());
                }else if(imagePath!=null){
                    params.setImagePath(imagePath);
                }
                params.setTitleUrl(shareUrl);
            }else {
                if(imagePath!=null){
                    params.setImagePath(imagePath);
                }else {
                    params.setImageUrl(HttpHeaders.getHttpPrefix(context)+ content.getCover());
                }
                params.setText(msg);  //分享文本
            }
            Platform target = ShareSDK.getPlatform(Email.NAME);
            target.setPlatformActionListener(new ShareListener()); //设置分享事件回调
            target.share(params);
        }
        /**
         *分享到Facebook
         */
        if(shareType==9){
            // Type 9 sets text in both cases. Without a URL it always uses the prefix plus the
            // cover and ignores imagePath.
            Facebook.ShareParams params = new Facebook.ShareParams();
            params.setTitle(content.getName());  //分享标题
            params.setText(msg);
            if(shareUrl!=null){
                if(content.getCover()!=null){
                    params.setImageUrl(content.getCover());
                }else if(imagePath!=null){
                    params.setImagePath(imagePath);
                }
                params.setTitleUrl(shareUrl);
            }else {
                params.setImageUrl(HttpHeaders.getHttpPrefix(context)+ content.getCover());
            }
            Platform target = ShareSDK.getPlatform(Facebook.NAME);
            target.setPlatformActionListener(new ShareListener()); //设置分享事件回调
            target.share(params);
        }

        /**
         *分享到推特
         */
        if(shareType==10){
            // Type 10 follows the same rules as type 9, with the title URL set before the image.
            Twitter.ShareParams params = new Twitter.ShareParams();
            params.setTitle(content.getName());  //分享标题
            params.setText(msg);
            if(shareUrl!=null){
                params.setTitleUrl(shareUrl);
                if(content.getCover()!=null){
                    params.setImageUrl(content.getCover());
                }else if(imagePath!=null){
                    params.setImagePath(imagePath);
                }
            }else {
                params.setImageUrl(HttpHeaders.getHttpPrefix(context)+ content.getCover());
            }
            Platform target = ShareSDK.getPlatform(Twitter.NAME);
            target.setPlatformActionListener(new ShareListener()); //设置分享事件回调
            target.share(params);
        }
    }

    /**
     * Each callback logs only the platform and the action code. Nothing is passed back to the
     * caller of share, and each share call attaches a fresh instance.
     */
    public class ShareListener implements PlatformActionListener{
        @Override
        public void onCancel(Platform platform, int i) {
            Logger.logInfo(LOG_TAG,"onCancel: "+platform+"   --"+i);
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Logger.logInfo(LOG_TAG,"onComplete: "+platform+"   --"+i);
            //分享成功回调
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Logger.logInfo(LOG_TAG,"onError: "+platform+"   --"+i);
        }
    }

}
