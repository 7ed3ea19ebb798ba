/*
 * Extends OnlineBook with a decrypted key. copyFrom copies the opf, secure key, type and preview
 * pages from another OnlineBook, and decodeKey passes both strings to SecretUtil.decrypt and
 * stores the result.
 */
package com.bridefen.android.online.models;

import com.bridefen.android.crypto.SecretUtil;
import com.bridefen.android.models.OnlineBook;

import java.io.Serializable;

public class OnlineKey extends OnlineBook
        implements Serializable
{
    private static final long serialVersionUID = 3401506537336354368L;
    private String key;

    public String getKey() {
        return this.key;
    }

    public void copyFrom(OnlineBook paramOnlineBook)
    {
        setOpf(paramOnlineBook.getOpf());
        setSecureKey(paramOnlineBook.getSecureKey());
        setType(paramOnlineBook.getType());
        setPreviewPages(paramOnlineBook.getPreviewPages());
    }

    public void decodeKey(String paramString1, String paramString2)
    {
        try
        {
            this.key = SecretUtil.decrypt(paramString1, paramString2);
            return;
        }
        catch (Exception localException)
        {
            // On any failure the error is printed, and key keeps its earlier value, which is null
            // if nothing was decoded before.
            System.out.println("OnLineKey：解析key出错");
            localException.printStackTrace();
        }
    }
}
