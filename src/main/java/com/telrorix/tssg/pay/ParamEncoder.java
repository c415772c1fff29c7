/*
 * Form-encodes a value with URLEncoder in UTF-8, so "a b&c" becomes "a+b%26c"; every Java platform
 * supports UTF-8.
 */
package com.telrorix.tssg.pay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ParamEncoder {

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
