/*
 * Joins a map into a key=value query string, optionally sorted by key, with each value optionally
 * passed through ParamEncoder.encode.
 */
package com.telrorix.tssg.util;

import com.telrorix.tssg.pay.ParamEncoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QueryBuilder {

    public static String buildQuery(Map<String, String> params, boolean sort, boolean urlEncode) {
        List<String> keys = new ArrayList<String>(params.keySet());

        if(sort)
            //对参数Key进行排序
        Collections.sort(keys);
        StringBuilder query = new StringBuilder();
        for (int index = 0; index < keys.size(); index++) {
            String key = keys.get(index);
            String value = params.get(key);
            if (urlEncode) {
                value = ParamEncoder.encode(value);
            }
            // The last pair gets no trailing "&", so {b=2, a=1} sorted gives "a=1&b=2", and an
            // empty map gives "".
            if (index == keys.size() - 1) {
                query.append(key).append("=").append(value);
                continue;
            }
            query.append(key).append("=").append(value).append("&");
        }

        return query.toString();
    }
}
