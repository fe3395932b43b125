package cn.com.garrania.www.myVolleyUtils;

import cn.com.garrania.www.util.LogTools;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class MyVolleyTools {

    /**
     * Appends the params as a query string, "?" before the first pair and "&" before the rest,
     * e.g. {a=1, b=2} gives url + "?a=1&b=2". Keys and values are URL-encoded as UTF-8, and pair
     * order follows the map's iteration order.
     */
    public static String initParmas(String url, Map<String, String> parmas) {

        try {

            String parma = "";

            if (null != parmas && parmas.size() > 0) {

                Set<String> keys = parmas.keySet();
                for (String key : keys) {

                    String value = URLEncoder.encode(parmas.get(key), "UTF-8");
                    key = URLEncoder.encode(key, "UTF-8");

                    // The "?" test looks only at the built-up suffix, not at url, so a url that
                    // already has a query still gets a second "?".
                    if (parma.indexOf("?") == -1) {
                        parma = parma + "?" + key
                                + "=" + value;
                    } else {

                        parma = parma + "&" + key
                                + "=" + value;
                    }
                }
            }

            url = url + parma;

            LogTools.printLog("myvolley", "--url--" + url);


        } catch (Exception e) {
            LogTools.printLog("myvolley", "--initParmas--erro--" + e.toString());
        }

        return url;
    }
}
