/*
 * Implements Flume's regex extractor serializer: after a regex match, serialize receives a
 * "key:value" fragment and returns a header value. It returns the empty string unless the
 * fragment's key equals the key set in configure, so configure must run first. Whitespace and one
 * pair of surrounding quotes are removed from both sides, and a "tss" value is also multiplied by
 * 1000.
 */
package com.telvator.biginsights.interceptor;

import com.google.common.base.Preconditions;

import org.apache.commons.lang.StringUtils;
import org.apache.flume.Context;
import org.apache.flume.conf.ComponentConfiguration;
import org.apache.flume.interceptor.RegexExtractorInterceptorSerializer;
import org.apache.log4j.Logger;
import org.mortbay.log.Log;

public class GtRegexExtractorInterceptorSerializer implements RegexExtractorInterceptorSerializer {

    private String eventKey;
    private static final Logger log = Logger
            .getLogger(GtRegexExtractorInterceptorSerializer.class);

    @Override
    public void configure(Context context) {
        // The key comes from the "key" property and must be non-empty; quotes are stripped so that
        // a configured "\"tss\"" still matches the unquoted key taken from a fragment.
        eventKey = context.getString("key");
        Preconditions.checkArgument(!StringUtils.isEmpty(eventKey),
                "Must have a valid key for interceptor");
        eventKey = stripQuotes(eventKey);
        Log.debug("eventKey = " + eventKey);
    }

    /**
     * Only the Context overload sets eventKey; this overload leaves it untouched.
     */
    @Override
    public void configure(ComponentConfiguration conf) {

    }

    @Override
    public String serialize(String value) {
        String result = "";
        log.debug("serailize value = " + value);
        Log.debug("eventKey = " + eventKey);

        // The value must contain a colon. Without one, indexOf returns -1 and substring(0, -1)
        // throws StringIndexOutOfBoundsException. Only the first colon splits, so any later colons
        // stay in val.
        int keyEnd = value.indexOf(':');
        String key = value.substring(0, keyEnd);
        key = stripQuotes(key);

        String val = value.substring(keyEnd+1, value.length());
        if(eventKey == null || !eventKey.equals(key)) {
            // not the configured key: the result stays empty
        } else if("tss".equals(key)) {
            // Example: "\"tss\": 1400000000" gives key "tss" and val " 1400000000", which
            // stripQuotes turns into 1400000000, so the result is "1400000000000". A value that is
            // not numeric throws NumberFormatException.
            long tss = Long.valueOf(stripQuotes(val)) * 1000;
            result = String.valueOf(tss);

        } else {
            result = stripQuotes(val);
        }

        return result;
    }

    private String stripQuotes(String value) {
        // Removes every whitespace character, including ones inside the text, so "\"a b\"" becomes
        // "ab" and not "a b".
        String results = value.replaceAll("\\s","");
        // Quotes are removed only when the string both starts and ends with one, and only the
        // outermost pair.
        if(results != null && !results.isEmpty() && results.startsWith("\"") && results.endsWith("\"")) {
            results = results.substring(1, results.length() - 1);
            results.replaceAll("\\s","");

        }
        return results;
    }

}
