/*
 * Holds only static string constants and no logic; most groups pair a header name with a
 * placeholder value, and the INVALID_GT_EVENT and VALID_GT_EVENT pair gives the two values for the
 * flag header named by INVALID_GT_EVENT_HEADERNAME.
 */
package com.telvator.biginsights.interceptor;

public class GtInterceptorConstant {

    public static final String TIMESTAMP_HEADERNAME = "timestamp";
    /**
     * Unlike the other placeholders this one is a numeric string, so it still parses as a number
     * wherever the timestamp header is read as one.
     */
    public static final String MISSING_TIMESTAMP = "0";

    public static final String ENV_HEADERNAME = "environment";
    public static final String MISSING_ENV = "missing-env";

    public static final String GAME_HEADERNAME = "gamename";
    public static final String MISSING_GAME = "missing-game";

    /**
     * These two values are the only ones given here for the header named by
     * INVALID_GT_EVENT_HEADERNAME.
     */
    public static final String INVALID_GT_EVENT = "invalid";
    public static final String VALID_GT_EVENT = "valid";
    public static final String INVALID_GT_EVENT_HEADERNAME = "invalidgtevent";

    public static final String EVENT_TYPE_HEADERNAME = "eventtype";
    public static final String MISSING_EVENT_TYPE = "missing-event-type";

    public static final String DEVICE_HEADERNAME = "device";
    public static final String MISSING_DEVICE = "missing-device";

    public static final String RAVE_HEADERNAME = "raveid";
    public static final String MISSING_RAVE = "missing-rave-id";

    public static final String CHARACTER_ID_HEADERNAME = "characterid";
    public static final String MISSING_CHARACTER_ID = "missing-character-id";

    public static final String INVALID_EVENT_STR_HEADERNAME = "invalid-event";

}
