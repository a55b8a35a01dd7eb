/*
 * Stand-in test library: replaces the tracker's URLCodec: text encoded for a URL, with spaces as
 * %20 where asked, else as +.
 */
package com.atlassian.jira.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class URLCodec
{
    public static String encode(String text, String encoding, boolean encodeSpaceAsPercent) throws UnsupportedEncodingException
    {
        String encoded = URLEncoder.encode(text, encoding);
        return encodeSpaceAsPercent ? encoded.replace("+", "%20") : encoded;
    }

    private URLCodec()
    {
    }
}
