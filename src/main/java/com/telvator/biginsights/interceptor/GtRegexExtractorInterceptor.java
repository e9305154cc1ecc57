/*
 * Wraps Flume's RegexExtractorInterceptor so that the extractor fills headers first, after which
 * each configured header that has a known placeholder gets it when the header is absent, empty or
 * the text "null". The interceptor then writes a verdict on whether the event holds the required
 * headers. Builder configures the inner extractor and collects the header names from the
 * serializer settings in the same context, and build passes both to the private constructor.
 * initialize and close only delegate to the extractor, and the batch form runs the single-event
 * form on each event in place.
 */
package com.telvator.biginsights.interceptor;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.flume.Context;
import org.apache.flume.Event;
import org.apache.flume.interceptor.Interceptor;
import org.apache.flume.interceptor.RegexExtractorInterceptor;

/**
 * Configured like Flume's regex_extractor, which does the extraction. Each configured header that
 * the regex left unfilled, empty or "null" then gets its placeholder from GtInterceptorConstant,
 * and the invalidgtevent header says whether the event holds the required headers.
 */
public class GtRegexExtractorInterceptor implements Interceptor {

    /**
     * Header name to placeholder. Only headers listed here are ever filled in, and hasValue counts
     * a header holding its placeholder as absent, so a filled-in header still fails the validity
     * check.
     */
    private static final Map<String, String> MISSING_VALUES = ImmutableMap.<String, String>builder()
            .put(GtInterceptorConstant.TIMESTAMP_HEADERNAME, GtInterceptorConstant.MISSING_TIMESTAMP)
            .put(GtInterceptorConstant.GAME_HEADERNAME, GtInterceptorConstant.MISSING_GAME)
            .put(GtInterceptorConstant.ENV_HEADERNAME, GtInterceptorConstant.MISSING_ENV)
            .put(GtInterceptorConstant.EVENT_TYPE_HEADERNAME, GtInterceptorConstant.MISSING_EVENT_TYPE)
            .put(GtInterceptorConstant.DEVICE_HEADERNAME, GtInterceptorConstant.MISSING_DEVICE)
            .put(GtInterceptorConstant.RAVE_HEADERNAME, GtInterceptorConstant.MISSING_RAVE)
            .put(GtInterceptorConstant.CHARACTER_ID_HEADERNAME, GtInterceptorConstant.MISSING_CHARACTER_ID)
            .build();

    /**
     * Does the regex extraction; its lifecycle calls are forwarded from initialize and close.
     */
    private final Interceptor extractor;
    /**
     * Header names in the order the serializers are listed, as collected by Builder.configure.
     */
    private final List<String> headerNames;

    private GtRegexExtractorInterceptor(Interceptor extractor, List<String> headerNames) {
        this.extractor = extractor;
        this.headerNames = headerNames;
    }

    @Override
    public void initialize() {
        extractor.initialize();
    }

    @Override
    public Event intercept(Event event) {
        // The returned event is ignored, so the placeholder step reads whatever the extractor
        // wrote into this event's own header map.
        extractor.intercept(event);
        Map<String, String> headers = event.getHeaders();
        for (String headerName : headerNames) {
            String value = headers.get(headerName);
            // A configured header with no placeholder entry is left as it is even when empty. For
            // example, a missing device header becomes the device placeholder, which the
            // flume.conf test expects as "missing-device".
            if (MISSING_VALUES.containsKey(headerName)
                    && (StringUtils.isEmpty(value) || "null".equals(value))) {
                headers.put(headerName, MISSING_VALUES.get(headerName));
            }
        }
        // In a chain, each interceptor gives its verdict on the headers filled so far, so the
        // last one's verdict stands.
        boolean valid = hasValue(headers, GtInterceptorConstant.TIMESTAMP_HEADERNAME)
                && hasValue(headers, GtInterceptorConstant.ENV_HEADERNAME)
                && hasValue(headers, GtInterceptorConstant.GAME_HEADERNAME)
                && hasValue(headers, GtInterceptorConstant.EVENT_TYPE_HEADERNAME)
                && (hasValue(headers, GtInterceptorConstant.DEVICE_HEADERNAME)
                    || hasValue(headers, GtInterceptorConstant.RAVE_HEADERNAME)
                    || hasValue(headers, GtInterceptorConstant.CHARACTER_ID_HEADERNAME));
        // This overwrites any verdict written by an earlier interceptor in the chain.
        headers.put(GtInterceptorConstant.INVALID_GT_EVENT_HEADERNAME,
                valid ? GtInterceptorConstant.VALID_GT_EVENT : GtInterceptorConstant.INVALID_GT_EVENT);
        return event;
    }

    /**
     * With a placeholder in place, a header is absent. For example, if device holds its
     * placeholder and raveid is "abc123", the device, rave or character test still passes through
     * raveid.
     */
    private static boolean hasValue(Map<String, String> headers, String headerName) {
        String value = headers.get(headerName);
        return value != null && !value.equals(MISSING_VALUES.get(headerName));
    }

    @Override
    public List<Event> intercept(List<Event> events) {
        // No event is dropped; the same list is returned with its events' headers changed.
        for (Event event : events) {
            intercept(event);
        }
        return events;
    }

    @Override
    public void close() {
        extractor.close();
    }

    public static class Builder implements Interceptor.Builder {
        private static final String SERIALIZERS = "serializers";

        private final RegexExtractorInterceptor.Builder extractorBuilder =
                new RegexExtractorInterceptor.Builder();
        private List<String> headerNames;

        @Override
        public void configure(Context context) {
            // The extractor builder reads the same context, so the regex and the header names
            // below come from one set of serializer settings.
            extractorBuilder.configure(context);
            // getSubProperties strips the "serializers." prefix, so a key such as
            // "serializers.s1.name" is read here as "s1.name".
            Context serializerContexts = new Context(context.getSubProperties(SERIALIZERS + "."));
            headerNames = new ArrayList<String>();
            // For example, "serializers = s1 s2" with s1.name set to timestamp and s2.name set to
            // gamename gives the header names [timestamp, gamename].
            for (String serializerName : context.getString(SERIALIZERS).split("\\s+")) {
                headerNames.add(serializerContexts.getString(serializerName + ".name"));
            }
        }

        @Override
        public Interceptor build() {
            // Requires configure to have run first, since headerNames is only set there.
            return new GtRegexExtractorInterceptor(extractorBuilder.build(), headerNames);
        }
    }
}
