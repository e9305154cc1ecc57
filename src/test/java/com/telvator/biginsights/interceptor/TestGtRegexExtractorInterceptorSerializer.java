/*
 * Tests a Flume interceptor that pulls fields out of a loosely JSON-shaped event body by regex and
 * writes each one as a header through GtRegexExtractorInterceptorSerializer. Most tests put one
 * pattern and one serializer into a Context, configure the shared builder, build an interceptor
 * and read the header given by the serializer's name setting, including the fallback text expected
 * when the field is null or absent. Two tests call the serializer directly with a key and a match
 * string, with no event involved. The validity tests instead run a seven-interceptor chain built
 * by configureInterceptors from agent-style properties and read a valid or invalid verdict from
 * the invalidgtevent header. Every event-based test sends a single event and reads back the first
 * returned one.
 */
package com.telvator.biginsights.interceptor;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.flume.Context;
import org.apache.flume.Event;
import org.apache.flume.FlumeException;
import org.apache.flume.event.EventBuilder;
import org.apache.flume.interceptor.Interceptor;
import org.apache.flume.interceptor.InterceptorBuilderFactory;
import org.apache.flume.interceptor.InterceptorChain;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test methods fall into three groups: validity checks over the chain from configureInterceptors,
 * single-extractor checks that configure fixtureBuilder, and two direct serializer calls that skip
 * the builder and Flume events entirely.
 */
public class TestGtRegexExtractorInterceptorSerializer {
    /**
     * Only the single-extractor tests configure and build from this field; configureInterceptors
     * makes its own builder for each chain member and never reads it.
     */
    private Interceptor.Builder fixtureBuilder;
    /**
     * The same regex property name is used by the single-extractor Context and by every chain
     * entry, so both setups give the pattern under one key.
     */
    private static final String REGEX = "regex";
    /**
     * The builder reads two properties. "regex" holds the pattern whose group is handed to a
     * serializer. "serializers" lists serializer names, and each name's settings live under
     * "serializers.<name>.": type, name and key, plus valid where used.
     */
    private static final String SERIALIZERS = "serializers";

    /**
     * A fresh builder is created for every test, because each test configures it with its own
     * regex and serializer settings.
     */
    @Before
    public void init() throws Exception {
        // The nested Builder is given by its binary name with "$", the form a class lookup by name
        // needs for a nested class.
        this.fixtureBuilder = InterceptorBuilderFactory.
                newInstance("com.telvator.biginsights.interceptor.GtRegexExtractorInterceptor$Builder");
    }

    /**
     * With env, game, evtt and tss present plus all three of bfg, rid and chid, the chain is
     * expected to write "valid" into the "invalidgtevent" header. That header holds either word.
     */
    @Test
    public void testInterceptorRequiredValidBfgRidChid() throws Exception {
        // Each validity test builds a fresh chain, so they all share the same seven patterns and
        // serializers and differ only in the body sent.
        InterceptorChain interceptorChain = configureInterceptors();
        // The body looks like JSON but uses unquoted keys and a zero-padded tzo, so it is read
        // only by regex search. That is why every key pattern makes its quotes optional.
        String body = "{env : \"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // EventBuilder.withBody without a header map starts the event with empty headers, so the
        // invalidgtevent value asserted below can only come from the chain.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        // The chain's intercept takes a batch, so the single event is wrapped in a list.
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The list passes through the seven interceptors in the order of the interceptors
        // property, ts first and chid last.
        List<Event> returnEvents = interceptorChain.intercept(events);
        // get(0) assumes the chain hands the event back; if the event were dropped this call would
        // throw IndexOutOfBoundsException before any assertion ran.
        Map<String, String> headers = returnEvents.get(0).getHeaders();
        // Trace: env, game, evtt, bfg and rid each have a quoted word value followed by a comma,
        // tss is digits, and chid is 12321321542 followed by a comma, so every chain pattern finds
        // a match.
        Assert.assertEquals("valid", headers.get("invalidgtevent"));
    }

    /**
     * bfg is left out. rid and chid are enough for the event to count as valid.
     */
    @Test
    public void testInterceptorRequiredValidRidChid() throws Exception {
        // The chain is the same as in the other validity tests; only the body below differs.
        InterceptorChain interceptorChain = configureInterceptors();
        // Compared with the full body, only the bfg pair is gone. The double space before rid is
        // harmless because the patterns are searched for anywhere in the text and are not
        // anchored.
        String body = "{env : \"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700,  rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // With bfg absent the bfg pattern finds nothing, while the rid and chid patterns still
        // match their fields.
        List<Event> returnEvents = interceptorChain.intercept(events);
        Map<String, String> headers = returnEvents.get(0).getHeaders();
        // Expected valid: a missing bfg does not fail the event as long as another id matched.
        Assert.assertEquals("valid", headers.get("invalidgtevent"));
    }

    /**
     * chid is left out. bfg and rid are enough for the event to count as valid.
     */
    @Test
    public void testInterceptorRequiredValidBfgRid() throws Exception {
        // This body keeps bfg and rid and drops chid entirely.
        InterceptorChain interceptorChain = configureInterceptors();
        // The text after rid runs straight on to plt, so the digits-only chid pattern has no chid
        // key to find anywhere in the body.
        String body = "{env : \"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The chid interceptor still runs on this event, but its pattern has no match.
        List<Event> returnEvents = interceptorChain.intercept(events);
        Map<String, String> headers = returnEvents.get(0).getHeaders();
        // Expected valid, which shows that chid is not required when a quoted id is present.
        Assert.assertEquals("valid", headers.get("invalidgtevent"));
    }

    /**
     * rid is left out. bfg and chid are enough for the event to count as valid.
     */
    @Test
    public void testInterceptorRequiredValidBfgChid() throws Exception {
        // This body keeps bfg and chid and drops rid.
        InterceptorChain interceptorChain = configureInterceptors();
        // No other key in this body contains the letters rid in a row, so the rid pattern cannot
        // pick up a value from some other field.
        String body = "{env : \"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // bfg and chid both match here; the rid interceptor finds nothing.
        List<Event> returnEvents = interceptorChain.intercept(events);
        Map<String, String> headers = returnEvents.get(0).getHeaders();
        // Expected valid, the same verdict as with all three ids.
        Assert.assertEquals("valid", headers.get("invalidgtevent"));
    }

    /**
     * Only chid of the three ids is present, and the event is still valid. Any one of bfg, rid or
     * chid satisfies the id requirement.
     */
    @Test
    public void testInterceptorRequiredValidChid() throws Exception {
        // This body has chid as its only id, with the numeric value 12321321542.
        InterceptorChain interceptorChain = configureInterceptors();
        // After tzo the body goes straight to chid; bfg and rid are both absent.
        String body = "{env : \"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // Only the chid pattern among the three id patterns matches here.
        List<Event> returnEvents = interceptorChain.intercept(events);
        Map<String, String> headers = returnEvents.get(0).getHeaders();
        // Expected valid, so the numeric id alone satisfies the requirement.
        Assert.assertEquals("valid", headers.get("invalidgtevent"));
    }

    /**
     * Only rid of the three ids is present, and the event is still valid.
     */
    @Test
    public void testInterceptorRequiredValidRid() throws Exception {
        // This body has rid as its only id.
        InterceptorChain interceptorChain = configureInterceptors();
        // rid's quoted value is letters and digits followed by a comma, which fits the chain's
        // [\w.]+ class and its trailing comma.
        String body = "{env : \"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700,  rid : \"d839ac578a674d04b9ae989ba9467f29\", plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // Only the rid pattern among the id patterns matches.
        List<Event> returnEvents = interceptorChain.intercept(events);
        Map<String, String> headers = returnEvents.get(0).getHeaders();
        // Expected valid with rid alone.
        Assert.assertEquals("valid", headers.get("invalidgtevent"));
    }

    /**
     * Only bfg of the three ids is present, and the event is still valid.
     */
    @Test
    public void testInterceptorRequiredValidBfg() throws Exception {
        // This body has bfg as its only id.
        InterceptorChain interceptorChain = configureInterceptors();
        // The double space after bfg's comma sits between fields, so it does not affect the bfg
        // match, which ends at that comma.
        String body = "{env : \"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\",  plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // bfg matches; the rid and chid patterns find nothing.
        List<Event> returnEvents = interceptorChain.intercept(events);
        Map<String, String> headers = returnEvents.get(0).getHeaders();
        // Expected valid with bfg alone.
        Assert.assertEquals("valid", headers.get("invalidgtevent"));
    }

    /**
     * env is missing and every id is present, but the event is still invalid. env is required on
     * its own and the ids cannot make up for it.
     */
    @Test
    public void testInterceptorRequiredInValidEnv() throws Exception {
        // env is absent while every other field, including all three ids, is present.
        InterceptorChain interceptorChain = configureInterceptors();
        // The body opens with "{ game"; no env key appears anywhere, so the env pattern has
        // nothing to match.
        String body = "{ game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The env interceptor finds no match; the other six still match their fields.
        List<Event> returnEvents = interceptorChain.intercept(events);
        Map<String, String> headers = returnEvents.get(0).getHeaders();
        // Expected invalid even though only one field of the seven fails.
        Assert.assertEquals("invalid", headers.get("invalidgtevent"));
    }

    /**
     * evtt is missing, which alone makes the event invalid.
     */
    @Test
    public void testInterceptorRequiredInValidEvtt() throws Exception {
        // This body drops evtt and keeps all the other chain fields.
        InterceptorChain interceptorChain = configureInterceptors();
        // The text jumps from game straight to tss, so the evtt pattern has no evtt key to find.
        String body = "{env : \"test\", game : \"casino\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // All interceptors except evtt find a match here.
        List<Event> returnEvents = interceptorChain.intercept(events);
        Map<String, String> headers = returnEvents.get(0).getHeaders();
        // Expected invalid, so evtt is required.
        Assert.assertEquals("invalid", headers.get("invalidgtevent"));
    }

    /**
     * game is missing, which alone makes the event invalid.
     */
    @Test
    public void testInterceptorRequiredInValidGame() throws Exception {
        // This body drops game and keeps the rest.
        InterceptorChain interceptorChain = configureInterceptors();
        // game is absent and no other key contains the word game, so the game pattern finds
        // nothing.
        String body = "{env : \"test\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // All interceptors except game find a match here.
        List<Event> returnEvents = interceptorChain.intercept(events);
        Map<String, String> headers = returnEvents.get(0).getHeaders();
        // Expected invalid, so game is required.
        Assert.assertEquals("invalid", headers.get("invalidgtevent"));
    }

    /**
     * tss is missing and tsc is still present. tsc does not stand in for tss, so the event is
     * invalid.
     */
    @Test
    public void testInterceptorRequiredInValidTss() throws Exception {
        // Only tss is removed; the numeric tsc field is still present.
        InterceptorChain interceptorChain = configureInterceptors();
        // The tss pattern needs the letters t, s, s before the colon, so tsc : 1425502628 never
        // satisfies it even though the number is the same.
        String body = "{env : \"test\", game : \"casino\", evtt : \"session_start\",  tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The timestamp interceptor finds no match; the other six do.
        List<Event> returnEvents = interceptorChain.intercept(events);
        Map<String, String> headers = returnEvents.get(0).getHeaders();
        // Expected invalid, so tss is required.
        Assert.assertEquals("invalid", headers.get("invalidgtevent"));
    }

    /**
     * Every required field is present, but none of bfg, rid or chid is. At least one id is needed,
     * so the event is invalid.
     */
    @Test
    public void testInterceptorRequiredInValidBfgRidChid() throws Exception {
        // env, game, evtt and tss are all present, but every id is absent.
        InterceptorChain interceptorChain = configureInterceptors();
        // After tzo the body jumps to plt, so the bfg, rid and chid patterns all find nothing.
        String body = "{env : \"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700,  plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // Four of the seven chain patterns match and all three id patterns fail.
        List<Event> returnEvents = interceptorChain.intercept(events);
        Map<String, String> headers = returnEvents.get(0).getHeaders();
        // Expected invalid, because no id matched.
        Assert.assertEquals("invalid", headers.get("invalidgtevent"));
    }

    /**
     * Two required fields are missing at once, and the verdict is the same "invalid" as with one
     * missing.
     */
    @Test
    public void testInterceptorRequiredInValidEnvGame() throws Exception {
        // Both env and game are absent from this body.
        InterceptorChain interceptorChain = configureInterceptors();
        // The body opens with evtt; the env and game patterns search the whole text and find
        // nothing.
        String body = "{ evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // Five of the seven patterns match here.
        List<Event> returnEvents = interceptorChain.intercept(events);
        Map<String, String> headers = returnEvents.get(0).getHeaders();
        // Expected invalid, the same single word however many fields are missing.
        Assert.assertEquals("invalid", headers.get("invalidgtevent"));
    }

    /**
     * game and evtt are both missing, which gives "invalid".
     */
    @Test
    public void testInterceptorRequiredInValidGameEvtt() throws Exception {
        // game and evtt are both absent from this body.
        InterceptorChain interceptorChain = configureInterceptors();
        // After env the body goes straight to tss.
        String body = "{env : \"test\",  tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The game and evtt patterns fail; env, tss and the ids match.
        List<Event> returnEvents = interceptorChain.intercept(events);
        Map<String, String> headers = returnEvents.get(0).getHeaders();
        // Expected invalid with two required fields missing.
        Assert.assertEquals("invalid", headers.get("invalidgtevent"));
    }

    /**
     * This body is the same as in testInterceptorRequiredValidBfgRidChid. The numeric chid passes
     * the chain's digits-only pattern.
     */
    @Test
    public void testInterceptorRequiredValidChidInt() throws Exception {
        // This is a fresh chain for a check on the numeric form of chid.
        InterceptorChain interceptorChain = configureInterceptors();
        // In chid : 12321321542, there are only digits between the colon and the comma, which is
        // exactly what the chid pattern in the chain allows.
        String body = "{env : \"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // All seven patterns match, as in the first validity test.
        List<Event> returnEvents = interceptorChain.intercept(events);
        Map<String, String> headers = returnEvents.get(0).getHeaders();
        // Expected valid.
        Assert.assertEquals("valid", headers.get("invalidgtevent"));
    }

    /**
     * chid is the only id, and it contains a letter, so the chain's digit pattern does not match
     * it. With no bfg or rid to fall back on, the event is invalid.
     */
    @Test
    public void testInterceptorRequiredInValidChidInt() throws Exception {
        // This is a fresh chain for the case where chid is malformed and is the only id.
        InterceptorChain interceptorChain = configureInterceptors();
        // The letter a splits the digits, so [0-9]+ stops at 123213 and the required comma does
        // not follow; there is no other chid key where the match could succeed.
        String body = "{env : \"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, chid : 123213a21542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The chid pattern fails, and with no bfg or rid no id matches at all.
        List<Event> returnEvents = interceptorChain.intercept(events);
        Map<String, String> headers = returnEvents.get(0).getHeaders();
        // Expected invalid, because the malformed chid counts the same as a missing one.
        Assert.assertEquals("invalid", headers.get("invalidgtevent"));
    }

    /*
     * Test GT data
     */

    /*
     * Extract game name.
     */

    @Test
    public void extractGtCasino() throws Exception {
        // The serializer gets the whole match with the key included, for example game : "casino",
        // and reduces it to casino. A quoted value containing a comma does not match this pattern
        // at all, because [^,]+ must run straight to a closing quote.
        String regex = "(\"?game\"?\\s*:\\s*\"[^,]+\")";
        // The regex finds the first game key in the text. Here [^,]+ first runs to casino plus its
        // closing quote, then backs off one character so that the closing quote can match, which
        // gives the group game : "casino".
        String body = "{env : \"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The Context holds what the builder reads: regex, serializers and the serializers.s1
        // settings, with no interceptors prefix.
        Context context = new Context();
        // The pattern's single group is the text passed on to the serializer.
        context.put(REGEX, regex);
        // s1 is the only serializer name; the serializers.s1 keys below must use the same name.
        context.put(SERIALIZERS, "s1");
        // The type is the serializer's full class name, taken from the class itself so that it
        // stays correct if the class moves.
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        // The type key tells the builder which serializer class to create for s1.
        context.put("serializers.s1.type", gtTsSerializer);
        // "name" is the header the serializer writes. "key" is the body field it handles, and the
        // assertions below look the value up by "name".
        context.put("serializers.s1.name", "gamename");
        context.put("serializers.s1.key", "game");
        // configure runs before build, so the built interceptor has this pattern and this
        // serializer.
        fixtureBuilder.configure(context);

        // build returns an interceptor that is used directly, with no chain around it.
        Interceptor fixture = fixtureBuilder.build();

        // The body is all ASCII, so UTF-8 gives one byte per character.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // intercept on a list handles every event in it; here the list holds one.
        List<Event> actualEvents = fixture.intercept(events);
        // The returned list is assumed to still hold the event at index 0.
        Event actual = actualEvents.get(0);
        // The headers map holds whatever the serializer wrote under its name.
        Map<String, String> headers = actual.getHeaders();
        // The header is read as gamename, the name setting, not game, the key.
        Assert.assertEquals("casino", headers.get("gamename"));
    }

    /**
     * This test checks a game value with no spaces around the colon and other keys shortened to
     * single letters.
     */
    @Test
    public void extractGtfairwayblast() throws Exception {
        // This is the same game pattern as extractGtCasino.
        String regex = "(\"?game\"?\\s*:\\s*\"[^,]+\")";
        // There are no spaces around the colon in game:"fairwayblast". The \s* on both sides of
        // the colon allows that.
        String body = "{env : \"test\", game:\"fairwayblast\", e : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", r : \"d839ac578a674d04b9ae989ba9467f29\", c : 12321321542, p : \"ios\", v : \"1.5\", b : \".0345\" , s : \"d839ac578a674d04b9ae989ba9467f29\", ps : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // This configuration matches extractGtCasino; only the body differs.
        Context context = new Context();
        context.put(REGEX, regex);
        // There is one serializer, named s1.
        context.put(SERIALIZERS, "s1");
        // The serializer class name is again taken from the class.
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        // The type is set for s1.
        context.put("serializers.s1.type", gtTsSerializer);
        // The header name is gamename.
        context.put("serializers.s1.name", "gamename");
        // The key is game.
        context.put("serializers.s1.key", "game");
        // The builder is configured with this Context before build.
        fixtureBuilder.configure(context);

        // The interceptor is built from the shared builder.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as a single event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The single event is run through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        // The first event is read back.
        Event actual = actualEvents.get(0);
        // Its headers hold the extracted value.
        Map<String, String> headers = actual.getHeaders();
        // fairwayblast comes back without quotes; the shortened keys such as e and r play no part
        // in this match.
        Assert.assertEquals("fairwayblast", headers.get("gamename"));
    }

    /**
     * This test checks a value with a space between its closing quote and the next comma.
     */
    @Test
    public void extractGtfairway() throws Exception {
        // This is the same game pattern as the tests above.
        String regex = "(\"?game\"?\\s*:\\s*\"[^,]+\")";
        // There is a space between the closing quote and the comma. The greedy [^,]+ backs off to
        // the closing quote, so the header is fairway with no trailing space.
        String body = "{env : \"test\",game: \"fairway\" , e : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", r : \"d839ac578a674d04b9ae989ba9467f29\", c : 12321321542, p : \"ios\", v : \"1.5\", b : \".0345\" , s : \"d839ac578a674d04b9ae989ba9467f29\", ps : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The Context setup is the same as in the other game tests.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "gamename");
        context.put("serializers.s1.key", "game");
        // The builder is configured for the game extractor.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // The expected value is exactly fairway, with no trailing space and no quote.
        Assert.assertEquals("fairway", headers.get("gamename"));
    }

    /**
     * A literal null value for game is expected to give the fallback text rather than the word
     * null.
     */
    @Test
    public void extractGtNullGame() throws Exception {
        // The pattern needs an opening quote after the colon.
        String regex = "(\"?game\"?\\s*:\\s*\"[^,]+\")";
        // In game: null the character after the colon and space is n, not a quote, and no other
        // game key exists, so the pattern finds no match.
        String body = "{env : \"test\",game: null , e : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", r : \"d839ac578a674d04b9ae989ba9467f29\", c : 12321321542, p : \"ios\", v : \"1.5\", b : \".0345\" , s : \"d839ac578a674d04b9ae989ba9467f29\", ps : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The configuration is the same as for a present game.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "gamename");
        context.put("serializers.s1.key", "game");
        // The builder is configured with the game extractor.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // Expected missing-game, the fallback for the game field.
        Assert.assertEquals("missing-game", headers.get("gamename"));
    }

    /**
     * An empty quoted game value is expected to give the same fallback as null.
     */
    @Test
    public void extractGtEmptyGame() throws Exception {
        // [^,]+ needs at least one character and then a closing quote.
        String regex = "(\"?game\"?\\s*:\\s*\"[^,]+\")";
        // Trace for game: "" followed by a space and a comma: [^,]+ can take the second quote, or
        // the second quote and the space, but no closing quote follows either option, so there is
        // no match.
        String body = "{env : \"test\",game: \"\" , e : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", r : \"d839ac578a674d04b9ae989ba9467f29\", c : 12321321542, p : \"ios\", v : \"1.5\", b : \".0345\" , s : \"d839ac578a674d04b9ae989ba9467f29\", ps : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The Context setup is the same as for the other game tests.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "gamename");
        context.put("serializers.s1.key", "game");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // Expected missing-game, the same result as for a literal null.
        Assert.assertEquals("missing-game", headers.get("gamename"));
    }

    /**
     * This test checks the same casino value with a narrower character class.
     */
    @Test
    public void testCasino() throws Exception {
        // [\w.]+ is the value class the chain uses, without the chain's trailing comma; casino
        // fits it.
        String regex = "(\"?game\"?\\s*:\\s*\"[\\w.]+\")";
        // The space before game : "casino" is outside the match, because the search starts at the
        // key.
        String body = "{env : \"test\",game : \"casino\", e : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", r : \"d839ac578a674d04b9ae989ba9467f29\", c : 12321321542, p : \"ios\", v : \"1.5\", b : \".0345\" , s : \"d839ac578a674d04b9ae989ba9467f29\", ps : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The serializer setup is the same as in the [^,]+ tests.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "gamename");
        context.put("serializers.s1.key", "game");
        // The builder is configured with the narrower pattern.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // Expected casino, the same result as with [^,]+.
        Assert.assertEquals("casino", headers.get("gamename"));
    }

    /**
     * This test leaves the game key out of the body altogether.
     */
    @Test
    public void testMissingCasino() throws Exception {
        // [A-Za-z0-9_.]+ lists the same characters as [\w.]+ under Java's default regex flags.
        String regex = "(\"?game\"?\\s*:\\s*\"[A-Za-z0-9_.]+\")";
        // The body goes from env straight to e, so no game key exists for the pattern to find.
        String body = "{env : \"test\", e : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", r : \"d839ac578a674d04b9ae989ba9467f29\", c : 12321321542, p : \"ios\", v : \"1.5\", b : \".0345\" , s : \"d839ac578a674d04b9ae989ba9467f29\", ps : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The configuration is the same as in testCasino apart from the spelled-out class.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "gamename");
        context.put("serializers.s1.key", "game");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // An absent key gives the same missing-game as a null or empty value.
        Assert.assertEquals("missing-game", headers.get("gamename"));
    }

    /*
     * Timestamp by default is in seconds; check to ensure it was converted to ms
     */
    @Test
    public void testTimestampSerialize() {
        // This input has the same shape as a regex match: the key in quotes, no spaces, then the
        // raw number. The serializer removes the key part itself.
        String value = "\"tss\":1404256514";
        // This Context is handed straight to the serializer, not to a builder.
        Context context = new Context();
        // Only "key" is set here. With "tss" the digits are multiplied by 1000, so 1404256514
        // seconds becomes 1404256514000 milliseconds. The chid test below shows another key
        // returning its digits unchanged.
        context.put("key", "tss");
        // The serializer is created with its no-argument constructor, so no interceptor or event
        // is involved; only the Context and the match string matter.
        GtRegexExtractorInterceptorSerializer s = new GtRegexExtractorInterceptorSerializer();
        // The Context carries only key; name and type are not set for this direct call.
        s.configure(context);
        // serialize takes the raw match, key included, and returns the header text as a String.
        String actual = s.serialize(value);
        // 1404256514 × 1000 = 1404256514000, which is the input with three zeros appended.
        Assert.assertEquals(actual,"1404256514000");
    }

    /**
     * This test calls the serializer directly on a padded chid match.
     */
    @Test
    public void testCharidSerialize() {
        // Spaces before the key, around the colon and after the value are all removed. 12321321542
        // is larger than the int maximum of 2147483647, so the value has to come back intact as a
        // long-sized number.
        String value = "  chid : 12321321542  ";
        // As in the timestamp test, only key is set.
        Context context = new Context();
        // key chid gives no scaling, unlike tss.
        context.put("key", "chid");
        // A new serializer instance is created for this test alone.
        GtRegexExtractorInterceptorSerializer s = new GtRegexExtractorInterceptorSerializer();
        // The key is set before serialize is called.
        s.configure(context);
        // The input carries spaces on both sides and around the colon.
        String actual = s.serialize(value);
        // The expected output is the digits only, unchanged in value.
        Assert.assertEquals(actual,"12321321542");
    }

    /**
     * This test runs the tss extractor end to end and checks the header as a point in time.
     */
    @Test
    public void testConvertToMilliseconds() {
        // The pattern takes the tss key and its digits, with no quotes around the number.
        String regex = "(\"?tss\"?\\s*:\\s*[0-9]+)";
        // tss is 1404256514 here; tsc differs, and the tss pattern ignores tsc.
        String body = "{env : \"test\", game : \"casino\", e : \"session_start\", tss : 1404256514, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", r : \"d839ac578a674d04b9ae989ba9467f29\", c : 12321321542, p : \"ios\", v : \"1.5\", b : \".0345\" , s : \"d839ac578a674d04b9ae989ba9467f29\", ps : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // This Context is for a single extractor.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        // Context stores keys in a map, so putting key before type changes nothing.
        context.put("serializers.s1.key", "tss");
        // The serializer type is set for s1.
        context.put("serializers.s1.type", gtTsSerializer);
        // The header name is timestamp.
        context.put("serializers.s1.name", "timestamp");
        // The builder is configured.
        fixtureBuilder.configure(context);
        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();
        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        // The first event is read back.
        Event actual = actualEvents.get(0);
        // Its headers hold the timestamp value.
        Map<String, String> headers = actual.getHeaders();
        // The header holds milliseconds, so it goes straight into Date without scaling.
        long tss = Long.valueOf(headers.get("timestamp"));
        // java.util.Date counts milliseconds since the epoch, matching the scaled header.
        Date date = new Date(tss);
        // Formatted in US Pacific time, whatever the JVM default zone, so PDT shows for the
        // instant 1404256514000 ms.
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        // Without this zone the formatted text would depend on the machine running the test.
        format.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        // If the header were still in seconds, the date would fall in January 1970 and this string
        // would not match.
        Assert.assertEquals(format.format(date),"Tue Jul 01 16:15:14 PDT 2014");
    }

    /**
     * This test checks the exact scaled text of the timestamp header.
     */
    @Test
    public void extractGtTimestamp() throws Exception {
        // This is the same tss pattern as in testConvertToMilliseconds.
        String regex = "(\"?tss\"?\\s*:\\s*[0-9]+)";
        // The body carries tss : 1404256514.
        String body = "{env : \"test\", game : \"casino\", e : \"session_start\", tss : 1404256514, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", r : \"d839ac578a674d04b9ae989ba9467f29\", c : 12321321542, p : \"ios\", v : \"1.5\", b : \".0345\" , s : \"d839ac578a674d04b9ae989ba9467f29\", ps : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The single-extractor Context is set up for the timestamp header.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "timestamp");
        context.put("serializers.s1.key", "tss");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        // The headers map is read for timestamp.
        Map<String, String> headers = actual.getHeaders();
        // 1404256514 × 1000 = 1404256514000, far beyond the int range. The header is compared as
        // that exact decimal string.
        Assert.assertEquals(headers.get("timestamp"), "1404256514000");
    }

    /**
     * This test repeats the timestamp check with a second instant.
     */
    @Test
    public void extractGtTimestamp2() throws Exception {
        // This is the same tss pattern.
        String regex = "(\"?tss\"?\\s*:\\s*[0-9]+)";
        // The body carries tss : 1417334400.
        String body = "{env : \"test\", game : \"casino\", e : \"session_start\", tss : 1417334400, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", r : \"d839ac578a674d04b9ae989ba9467f29\", c : 12321321542, p : \"ios\", v : \"1.5\", b : \".0345\" , s : \"d839ac578a674d04b9ae989ba9467f29\", ps : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The single-extractor Context is set up for the timestamp header.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "timestamp");
        context.put("serializers.s1.key", "tss");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        // The headers map is read for timestamp.
        Map<String, String> headers = actual.getHeaders();
        // A second instant, to check the scaling is not tied to one value: 1417334400 becomes
        // 1417334400000.
        Assert.assertEquals(headers.get("timestamp"), "1417334400000");
    }

    /**
     * This test checks a body with no tss key.
     */
    @Test
    public void extractGtTimestampNone() throws Exception {
        // This is the same tss pattern.
        String regex = "(\"?tss\"?\\s*:\\s*[0-9]+)";
        // Only tsc remains in the body, and it does not satisfy the tss pattern.
        String body = "{env : \"test\", game : \"casino\", e : \"session_start\",  tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", r : \"d839ac578a674d04b9ae989ba9467f29\", c : 12321321542, p : \"ios\", v : \"1.5\", b : \".0345\" , s : \"d839ac578a674d04b9ae989ba9467f29\", ps : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The Context setup is the same as in the other timestamp tests.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "timestamp");
        context.put("serializers.s1.key", "tss");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // An absent timestamp gives the digit 0, not a missing- text, so the header stays a
        // parseable number.
        Assert.assertEquals(headers.get("timestamp"), "0");
    }

    /**
     * This test checks a tss written as a literal null.
     */
    @Test
    public void extractGtTimestampNull() throws Exception {
        // This is the same tss pattern, which needs at least one digit after the colon.
        String regex = "(\"?tss\"?\\s*:\\s*[0-9]+)";
        // In tss : null the character after the colon and space is n, so no match is found.
        String body = "{env : \"test\", game : \"casino\", e : \"session_start\",tss : null, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", r : \"d839ac578a674d04b9ae989ba9467f29\", c : 12321321542, p : \"ios\", v : \"1.5\", b : \".0345\" , s : \"d839ac578a674d04b9ae989ba9467f29\", ps : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The Context setup is the same as in the other timestamp tests.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "timestamp");
        context.put("serializers.s1.key", "tss");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // Null gives 0, the same as an absent tss.
        Assert.assertEquals(headers.get("timestamp"), "0");
    }

    /*
     * Test env
     */
    @Test
    public void extractGtEnvTest() throws Exception {
        // The environment extractor carries a "valid" pattern of test or prod. The tests that
        // follow show what it does not do to the header.
        String regex = "(\"?env\"?\\s*:\\s*\"[^,]+\")";
        // env:"test" has no spaces around the colon, which the \s* in the pattern allows.
        String body = "{env:\"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // This Context is for a single env extractor.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        // The header name is environment.
        context.put("serializers.s1.name", "environment");
        // The key is env.
        context.put("serializers.s1.key", "env");
        // The valid pattern is an alternation of two words.
        context.put("serializers.s1.valid", "(test|prod)");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // A plain test value passes through unchanged.
        Assert.assertEquals("test", headers.get("environment"));
    }

    /**
     * This test checks that padding inside the quotes is dropped.
     */
    @Test
    public void extractGtEnvTest1() throws Exception {
        // [^,]+ takes the spaces inside the quotes as part of the match.
        String regex = "(\"?env\"?\\s*:\\s*\"[^,]+\")";
        // Padding inside the quotes is dropped, so "    test   " becomes test.
        String body = "{env:\"    test   \", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The env Context is the same as in extractGtEnvTest.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "environment");
        context.put("serializers.s1.key", "env");
        context.put("serializers.s1.valid", "(test|prod)");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // Expected test with no padding.
        Assert.assertEquals("test", headers.get("environment"));
    }

    /**
     * This test has whitespace in the middle of the value.
     */
    @Test
    public void extractGtEnvTest2() throws Exception {
        // This is the same env pattern; the match includes both inner spaces.
        String regex = "(\"?env\"?\\s*:\\s*\"[^,]+\")";
        // "metest  test" becomes "metesttest". Whitespace is removed everywhere in the value, not
        // just trimmed at the ends.
        String body = "{env:\"metest  test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The env Context is the same as above.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "environment");
        context.put("serializers.s1.key", "env");
        context.put("serializers.s1.valid", "(test|prod)");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // The two inner spaces are removed and the letters are joined.
        Assert.assertEquals("metesttest", headers.get("environment"));
    }

    /**
     * This test sends a value built from repeated alternatives.
     */
    @Test
    public void extractGtEnvTest3() throws Exception {
        // This is the same env pattern.
        String regex = "(\"?env\"?\\s*:\\s*\"[^,]+\")";
        // "prodprodprod" is neither test nor prod, yet it is kept as the header. The "valid"
        // pattern does not reject or change a value that is not exactly one of its alternatives.
        String body = "{env:\"prodprodprod\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The env Context is the same as above.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "environment");
        context.put("serializers.s1.key", "env");
        context.put("serializers.s1.valid", "(test|prod)");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // The header keeps the whole string as sent.
        Assert.assertEquals("prodprodprod", headers.get("environment"));
    }

    /**
     * This test sends the second allowed word, prod.
     */
    @Test
    public void extractGtEnvTest4() throws Exception {
        // This is the same env pattern.
        String regex = "(\"?env\"?\\s*:\\s*\"[^,]+\")";
        // env:"prod" is the unpadded form.
        String body = "{env:\"prod\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The env Context is the same as above.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "environment");
        context.put("serializers.s1.key", "env");
        context.put("serializers.s1.valid", "(test|prod)");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // prod comes back unchanged.
        Assert.assertEquals("prod", headers.get("environment"));
    }

    /**
     * This test sends prod with two spaces on each side.
     */
    @Test
    public void extractGtEnvTest5() throws Exception {
        // This is the same env pattern.
        String regex = "(\"?env\"?\\s*:\\s*\"[^,]+\")";
        // The padding sits inside the quotes, so it is part of the match.
        String body = "{env:\"  prod  \", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The env Context is the same as above.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "environment");
        context.put("serializers.s1.key", "env");
        context.put("serializers.s1.valid", "(test|prod)");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // The padding is stripped to give prod, as in extractGtEnvTest1.
        Assert.assertEquals("prod", headers.get("environment"));
    }

    /**
     * This test checks a body with no env key.
     */
    @Test
    public void extractGtEnvMissingTest() throws Exception {
        // There is no env key, so the header reads missing-env.
        String regex = "(\"?env\"?\\s*:\\s*\"[^,]+\")";
        // The body opens with "{ game", so the env pattern has no key to find.
        String body = "{ game : \"casino\", e : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", r : \"d839ac578a674d04b9ae989ba9467f29\", c : 12321321542, p : \"ios\", v : \"1.5\", b : \".0345\" , s : \"d839ac578a674d04b9ae989ba9467f29\", ps : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The env Context is the same as in the other env tests.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "environment");
        context.put("serializers.s1.key", "env");
        context.put("serializers.s1.valid", "(test|prod)");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // The fallback for the env field is missing-env.
        Assert.assertEquals("missing-env", headers.get("environment"));
    }

    /**
     * This test sends an env value outside test and prod.
     */
    @Test
    public void extractInvalidEnvTest() throws Exception {
        // This is the same env pattern.
        String regex = "(\"?env\"?\\s*:\\s*\"[^,]+\")";
        // "bramble" matches neither alternative and still becomes the header. The body also opens
        // with "{ {", which shows that extraction is a plain regex search and ignores bracket
        // structure.
        String body = "{ {env:\"bramble\", game : \"casino\", e : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", r : \"d839ac578a674d04b9ae989ba9467f29\", c : 12321321542, p : \"ios\", v : \"1.5\", b : \".0345\" , s : \"d839ac578a674d04b9ae989ba9467f29\", ps : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The env Context, valid pattern included, is the same as above.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "environment");
        context.put("serializers.s1.key", "env");
        context.put("serializers.s1.valid", "(test|prod)");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // Expected bramble unchanged.
        Assert.assertEquals("bramble", headers.get("environment"));
    }

    /**
     * This test sends env as a literal null.
     */
    @Test
    public void extractNullEnvTest() throws Exception {
        // The pattern needs a quote after the colon and optional spaces.
        String regex = "(\"?env\"?\\s*:\\s*\"[^,]+\")";
        // env: null has no opening quote, so nothing matches and the header reads missing-env.
        String body = "{ {env: null, game : \"casino\", e : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", r : \"d839ac578a674d04b9ae989ba9467f29\", c : 12321321542, p : \"ios\", v : \"1.5\", b : \".0345\" , s : \"d839ac578a674d04b9ae989ba9467f29\", ps : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The env Context is the same as above.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "environment");
        context.put("serializers.s1.key", "env");
        context.put("serializers.s1.valid", "(test|prod)");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // The null env gives the same missing-env as an absent key.
        Assert.assertEquals("missing-env", headers.get("environment"));
    }

    /**
     * This test checks env extraction with no valid setting at all.
     */
    @Test
    public void extractEnvNoRegexTest() throws Exception {
        // This is the same env pattern.
        String regex = "(\"?env\"?\\s*:\\s*\"[^,]+\")";
        // env: "test" has a space after the colon, which \s* absorbs.
        String body = "{ {env: \"test\", game : \"casino\", e : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", r : \"d839ac578a674d04b9ae989ba9467f29\", c : 12321321542, p : \"ios\", v : \"1.5\", b : \".0345\" , s : \"d839ac578a674d04b9ae989ba9467f29\", ps : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // This Context sets type, name and key, but no valid entry.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "environment");
        context.put("serializers.s1.key", "env");
        // The builder is configured without a valid pattern.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // Expected test, so the valid setting is optional.
        Assert.assertEquals("test", headers.get("environment"));
    }

    /*
     * Extract integration data
     */

    @Test
    public void extractGtIntegrationTest() throws Exception {
        // The dot in integration.test is kept, because [^,] accepts any character except a comma.
        String regex = "(\"?game\"?\\s*:\\s*\"[^,]+\")";
        // The game value contains a dot.
        String body = "{env : \"test\", game : \"integration.test\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The game Context is the same as in extractGtCasino.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "gamename");
        context.put("serializers.s1.key", "game");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // Expected integration.test with its dot intact.
        Assert.assertEquals("integration.test", headers.get("gamename"));
    }

    /**
     * This test extracts game from a full body that also carries env and tss.
     */
    @Test
    public void extractGtCasinoTimeEnv() throws Exception {
        // This is the same game pattern.
        String regex = "(\"?game\"?\\s*:\\s*\"[^,]+\")";
        // The other fields in the body do not affect the game match.
        String body = "{env : \"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // Only the game serializer is configured, so no environment or timestamp header is written
        // here.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "gamename");
        context.put("serializers.s1.key", "game");
        // The builder is configured.
        fixtureBuilder.configure(context);
        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();
        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // Expected casino, the same as extractGtCasino.
        Assert.assertEquals("casino", headers.get("gamename"));
    }

    /*
     * Extract event type
     */

    @Test
    public void extractGtEventTypeTest() throws Exception {
        // The underscore in session_start survives, and the header is the value exactly as sent.
        String regex = "(\"?evtt\"?\\s*:\\s*\"[^,]+\")";
        // evtt : "session_start" is quoted and followed by a comma.
        String body = "{env:\"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // This Context is for a single evtt extractor.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        // The header name is eventtype.
        context.put("serializers.s1.name", "eventtype");
        // The key is evtt.
        context.put("serializers.s1.key", "evtt");
        // The builder is configured.
        fixtureBuilder.configure(context);
        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // The header is read by its name, eventtype.
        Assert.assertEquals("session_start", headers.get("eventtype"));
    }

    /**
     * This test sends evtt as a literal null.
     */
    @Test
    public void extractNullEventTypeTest() throws Exception {
        // This is the same evtt pattern; it needs a quote after the colon.
        String regex = "(\"?evtt\"?\\s*:\\s*\"[^,]+\")";
        // evtt : null fails the quoted pattern, giving missing-event-type. The extra "ip" field
        // after the nested data object does not affect the result.
        String body = "{env : \"test\", game : \"10integration_test\", evtt : null, tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}, \"ip\": \"203.0.113.58\"}";
        // The evtt Context is the same as in extractGtEventTypeTest.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "eventtype");
        context.put("serializers.s1.key", "evtt");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();
        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // The fallback for the evtt field is missing-event-type.
        Assert.assertEquals("missing-event-type", headers.get("eventtype"));
    }

    /**
     * This test checks a body with no evtt key.
     */
    @Test
    public void extractMissingEventTypeTest() throws Exception {
        // This is the same evtt pattern.
        String regex = "(\"?evtt\"?\\s*:\\s*\"[^,]+\")";
        // With no evtt key the header is the same missing-event-type as for null.
        String body = "{env : \"test\", game : \"10integration_test\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}, \"ip\": \"203.0.113.58\"}";
        // The evtt Context is the same as above.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "eventtype");
        context.put("serializers.s1.key", "evtt");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // Expected missing-event-type.
        Assert.assertEquals("missing-event-type", headers.get("eventtype"));
    }

    /*
     * Extract bfg/device id
     */

    @Test
    public void extractGtBfgTest() throws Exception {
        // The 32-character id comes back unchanged, with its quotes removed.
        String regex = "(\"?bfg\"?\\s*:\\s*\"[^,]+\")";
        // bfg : "d839ac578a674d04b9ae989ba9467f29", is quoted and followed by a comma.
        String body = "{env:\"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // This Context is for a single bfg extractor.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        // The header name is device.
        context.put("serializers.s1.name", "device");
        // The key is bfg.
        context.put("serializers.s1.key", "bfg");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // The header is read under device.
        Assert.assertEquals("d839ac578a674d04b9ae989ba9467f29", headers.get("device"));
    }

    /**
     * This test sends bfg as a literal null.
     */
    @Test
    public void extractNullBfgTest() throws Exception {
        // bfg : null gives missing-device. The fallback text follows the device header, not the
        // bfg key spelling.
        String regex = "(\"?bfg\"?\\s*:\\s*\"[^,]+\")";
        // In bfg : null no quote follows the colon, and no other bfg key exists, so nothing
        // matches.
        String body = "{env : \"test\", game : \"10integration_test\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : null, rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}, \"ip\": \"203.0.113.58\"}";
        // The bfg Context is the same as in extractGtBfgTest.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "device");
        context.put("serializers.s1.key", "bfg");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // Expected missing-device.
        Assert.assertEquals("missing-device", headers.get("device"));
    }

    /**
     * This test checks a body with no bfg key.
     */
    @Test
    public void extractMissingBfgTest() throws Exception {
        // With no bfg key the header is missing-device, the same as for null.
        String regex = "(\"?bfg\"?\\s*:\\s*\"[^,]+\")";
        // The double space after tzo marks where bfg was taken out.
        String body = "{env : \"test\", game : \"10integration_test\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700,  rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}, \"ip\": \"203.0.113.58\"}";
        // The bfg Context is the same as above.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "device");
        context.put("serializers.s1.key", "bfg");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // Expected missing-device.
        Assert.assertEquals("missing-device", headers.get("device"));
    }

    /*
     * Extract rave id
     */

    @Test
    public void extractGtRaveTest() throws Exception {
        // This test checks a rid value that is quoted and followed by a comma.
        String regex = "(\"?rid\"?\\s*:\\s*\"[^,]+\")";
        // The only rid key in the body holds the 32-character id.
        String body = "{env:\"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // This Context is for a single rid extractor.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        // The header name is raveid.
        context.put("serializers.s1.name", "raveid");
        // The key is rid.
        context.put("serializers.s1.key", "rid");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // The id comes back without its quotes.
        Assert.assertEquals("d839ac578a674d04b9ae989ba9467f29", headers.get("raveid"));
    }

    /**
     * This test sends rid as a literal null.
     */
    @Test
    public void extractNullRaveIdTest() throws Exception {
        // Both bfg and rid are null here, but only the raveid header is configured and checked.
        String regex = "(\"?rid\"?\\s*:\\s*\"[^,]+\")";
        // In rid : null no quote follows the colon, so the rid pattern finds no match.
        String body = "{env : \"test\", game : \"10integration_test\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : null, rid : null, chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}, \"ip\": \"203.0.113.58\"}";
        // The rid Context is the same as in extractGtRaveTest.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "raveid");
        context.put("serializers.s1.key", "rid");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // The fallback for the rid field is missing-rave-id.
        Assert.assertEquals("missing-rave-id", headers.get("raveid"));
    }

    /**
     * This test checks a body with no rid key.
     */
    @Test
    public void extractMissingRaveIdTest() throws Exception {
        // With no rid key the header is missing-rave-id.
        String regex = "(\"?rid\"?\\s*:\\s*\"[^,]+\")";
        // After tzo the body goes straight to chid, so neither bfg nor rid is present.
        String body = "{env : \"test\", game : \"10integration_test\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}, \"ip\": \"203.0.113.58\"}";
        // The rid Context is the same as above.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "raveid");
        context.put("serializers.s1.key", "rid");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // Expected missing-rave-id, the same as for null.
        Assert.assertEquals("missing-rave-id", headers.get("raveid"));
    }

    /*
     * Extract character id
     */

    @Test
    public void extractGtChidTest() throws Exception {
        // This chid pattern has no quotes. [^,]+ takes everything up to the comma, spaces
        // included, so the serializer must remove the trailing blank. 12321321542 is above the int
        // maximum of 2147483647.
        String regex = "(\"?chid\"?\\s*:\\s*[^,]+\\s*)";
        // Here [^,]+ stops at the comma right after 12321321542, so the group is chid :
        // 12321321542.
        String body = "{env:\"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // This Context is for a single chid extractor.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        // The header name is characterid.
        context.put("serializers.s1.name", "characterid");
        // The key is chid.
        context.put("serializers.s1.key", "chid");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // The digits come back unchanged, with no scaling applied.
        Assert.assertEquals("12321321542", headers.get("characterid"));
    }

    /**
     * This test sends chid as a literal null.
     */
    @Test
    public void extractGtChidNullTest() throws Exception {
        // This is the same unquoted chid pattern.
        String regex = "(\"?chid\"?\\s*:\\s*[^,]+\\s*)";
        // Unlike the quoted patterns, this one does match "chid : null". The expected
        // missing-character-id therefore comes from how the serializer treats the value null, not
        // from a failed match.
        String body = "{env:\"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : null, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The chid Context is the same as in extractGtChidTest.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "characterid");
        context.put("serializers.s1.key", "chid");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // The fallback for the chid field is missing-character-id.
        Assert.assertEquals("missing-character-id", headers.get("characterid"));
    }

    /**
     * This test checks a body with no chid key.
     */
    @Test
    public void extractGtChidMissingTest() throws Exception {
        // This is the same unquoted chid pattern.
        String regex = "(\"?chid\"?\\s*:\\s*[^,]+\\s*)";
        // With no chid key there is no match, and the header reads missing-character-id, the same
        // as for null.
        String body = "{env:\"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The chid Context is the same as above.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "characterid");
        context.put("serializers.s1.key", "chid");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // Expected missing-character-id.
        Assert.assertEquals("missing-character-id", headers.get("characterid"));
    }

    /**
     * This test adds a valid pattern that the chid value does not satisfy.
     */
    @Test
    public void extractGtChidRegexInvalidTest() throws Exception {
        // This is the same unquoted chid pattern.
        String regex = "(\"?chid\"?\\s*:\\s*[^,]+\\s*)";
        // The body holds chid : 12321321542, as in extractGtChidTest.
        String body = "{env:\"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The Context has the usual chid settings plus a valid entry.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "characterid");
        context.put("serializers.s1.key", "chid");
        // "([A-Z]+)" cannot match an all-digit id, yet the header still holds 12321321542. The
        // "valid" setting does not blank or replace the extracted value.
        context.put("serializers.s1.valid", "([A-Z]+)");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // Expected the digits unchanged.
        Assert.assertEquals("12321321542", headers.get("characterid"));
    }

    /**
     * This test adds a valid pattern that the chid value does satisfy.
     */
    @Test
    public void extractGtChidRegexValidTest() throws Exception {
        // This is the same unquoted chid pattern.
        String regex = "(\"?chid\"?\\s*:\\s*[^,]+\\s*)";
        // The body is identical to the one in extractGtChidRegexInvalidTest.
        String body = "{env:\"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The Context has the usual chid settings plus a valid entry.
        Context context = new Context();
        context.put(REGEX, regex);
        context.put(SERIALIZERS, "s1");
        String gtTsSerializer = GtRegexExtractorInterceptorSerializer.class.getName();
        context.put("serializers.s1.type", gtTsSerializer);
        context.put("serializers.s1.name", "characterid");
        context.put("serializers.s1.key", "chid");
        // A "valid" pattern that does match gives the same header as the non-matching one above.
        context.put("serializers.s1.valid", "([0-9]+)");
        // The builder is configured.
        fixtureBuilder.configure(context);

        // The interceptor is built.
        Interceptor fixture = fixtureBuilder.build();

        // The body is wrapped as one event.
        Event event = EventBuilder.withBody(body, Charsets.UTF_8);
        List<Event> events = new ArrayList<>();
        events.add(event);
        // The event passes through the interceptor.
        List<Event> actualEvents = fixture.intercept(events);
        Event actual = actualEvents.get(0);
        Map<String, String> headers = actual.getHeaders();
        // Expected 12321321542, so a matching and a non-matching valid pattern give the same
        // header.
        Assert.assertEquals("12321321542", headers.get("characterid"));
    }

    /**
     * Builds the chain the way an agent would from its properties. There is one
     * GtRegexExtractorInterceptor per name in "interceptors", and each has a single serializer
     * that writes one header: timestamp, gamename, environment, eventtype, device, raveid or
     * characterid. The validity tests expect their verdicts from exactly this set of seven and
     * these patterns.
     */
    private InterceptorChain configureInterceptors() throws Exception{
        // One Context holds every chain property under the interceptors prefix, as flat key and
        // value pairs.
        Context context = new Context();
        // The order of these names is the order in which the chain runs the interceptors.
        context.put("interceptors", "ts game env evtt bfg rid chid");

       //interceptor 1
        final String INTERCEPTORS_TS = "interceptors.ts.";
        // Every chain entry names the same nested Builder class as init; the entries differ only
        // in pattern and serializer settings.
        context.put(INTERCEPTORS_TS +"type", "com.telvator.biginsights.interceptor.GtRegexExtractorInterceptor$Builder");
        // This is the only chain pattern with no trailing comma. The key must be exactly tss, with
        // or without quotes, so "tsc" is never picked up in its place.
        context.put(INTERCEPTORS_TS +REGEX, "(\"?tss\"?\\s*:\\s*[0-9]+)");
        // ts1 is a label; the keys that follow carry the same label so that they group under this
        // serializer.
        context.put(INTERCEPTORS_TS + SERIALIZERS, "ts1");
        // All seven entries use this one serializer class, each with its own name and key.
        context.put(INTERCEPTORS_TS + SERIALIZERS + ".ts1" + ".type", "com.telvator.biginsights.interceptor.GtRegexExtractorInterceptorSerializer");
        // The header is timestamp. By the scaling the extractGtTimestamp tests expect, the valid
        // bodies' tss of 1425502628 gives 1425502628000.
        context.put(INTERCEPTORS_TS + SERIALIZERS + ".ts1" + ".name", "timestamp");
        // key tss selects the seconds-to-milliseconds scaling seen in the direct serializer test.
        context.put(INTERCEPTORS_TS + SERIALIZERS + ".ts1" + ".key", "tss");

       //interceptor 2
        final String INTERCEPTORS_GAME = "interceptors.game.";
        // The game entry has the same builder type, but its own pattern and header.
        context.put(INTERCEPTORS_GAME +"type", "com.telvator.biginsights.interceptor.GtRegexExtractorInterceptor$Builder");
        // Unlike the single-extractor tests, the chain's quoted-value patterns allow only letters,
        // digits, underscore and dot inside the quotes, and the value must be followed by a comma.
        // These do not match: a value with a hyphen or a space, a null, or a field written last in
        // the object with no comma after it.
        context.put(INTERCEPTORS_GAME +REGEX, "(\"?game\"?\\s*:\\s*\"[\\w.]+\"\\s*,)");
        // gs1 is the serializer label for the game entry.
        context.put(INTERCEPTORS_GAME +SERIALIZERS, "gs1");
        // The game entry uses the same serializer class.
        context.put(INTERCEPTORS_GAME +SERIALIZERS + ".gs1" + ".type", "com.telvator.biginsights.interceptor.GtRegexExtractorInterceptorSerializer");
        // The header name is gamename.
        context.put(INTERCEPTORS_GAME +SERIALIZERS + ".gs1" + ".name", "gamename");
        // The key is game.
        context.put(INTERCEPTORS_GAME +SERIALIZERS + ".gs1" + ".key", "game");

       //interceptor 3
        final String INTERCEPTORS_ENV = "interceptors.env.";
        // The env entry has the same builder type.
        context.put(INTERCEPTORS_ENV +"type", "com.telvator.biginsights.interceptor.GtRegexExtractorInterceptor$Builder");
        // A padded value such as "  prod  " fails [\w.]+ because spaces are outside the class, so
        // the chain does not accept the padding that the single-extractor env tests trim.
        context.put(INTERCEPTORS_ENV +REGEX, "(\"?env\"?\\s*:\\s*\"[\\w.]+\"\\s*,)");
        // env1 is the serializer label for the env entry.
        context.put(INTERCEPTORS_ENV + SERIALIZERS, "env1");
        // The env entry uses the same serializer class.
        context.put(INTERCEPTORS_ENV + SERIALIZERS + ".env1" + ".type", "com.telvator.biginsights.interceptor.GtRegexExtractorInterceptorSerializer");
        // The header name is environment.
        context.put(INTERCEPTORS_ENV + SERIALIZERS + ".env1" + ".name", "environment");
        // The key is env.
        context.put(INTERCEPTORS_ENV + SERIALIZERS + ".env1" + ".key", "env");
        // Only the environment interceptor in the chain carries a "valid" pattern. The extraction
        // tests further down show that such a pattern does not change the header value.
        context.put(INTERCEPTORS_ENV + SERIALIZERS + ".env1" + ".valid", "(test|prod)");

       //interceptor 4
        final String INTERCEPTORS_EVTT = "interceptors.evtt.";
        // The evtt entry has the same builder type.
        context.put(INTERCEPTORS_EVTT +"type", "com.telvator.biginsights.interceptor.GtRegexExtractorInterceptor$Builder");
        // session_start passes because \w includes the underscore.
        context.put(INTERCEPTORS_EVTT +REGEX, "(\"?evtt\"?\\s*:\\s*\"[\\w.]+\"\\s*,)");
        // evtt1 is the serializer label for the evtt entry.
        context.put(INTERCEPTORS_EVTT + SERIALIZERS, "evtt1");
        // The evtt entry uses the same serializer class.
        context.put(INTERCEPTORS_EVTT + SERIALIZERS + ".evtt1" + ".type", "com.telvator.biginsights.interceptor.GtRegexExtractorInterceptorSerializer");
        // The header name is eventtype.
        context.put(INTERCEPTORS_EVTT + SERIALIZERS + ".evtt1" + ".name", "eventtype");
        // The key is evtt.
        context.put(INTERCEPTORS_EVTT + SERIALIZERS + ".evtt1" + ".key", "evtt");

       //interceptor 5
        final String INTERCEPTORS_BFG = "interceptors.bfg.";
        // The bfg entry has the same builder type.
        context.put(INTERCEPTORS_BFG +"type", "com.telvator.biginsights.interceptor.GtRegexExtractorInterceptor$Builder");
        // The 32-character ids in the test bodies are letters and digits, all within \w.
        context.put(INTERCEPTORS_BFG +REGEX, "(\"?bfg\"?\\s*:\\s*\"[\\w.]+\"\\s*,)");
        // bfg1 is the serializer label for the bfg entry.
        context.put(INTERCEPTORS_BFG + SERIALIZERS, "bfg1");
        // The bfg entry uses the same serializer class.
        context.put(INTERCEPTORS_BFG + SERIALIZERS + ".bfg1" + ".type", "com.telvator.biginsights.interceptor.GtRegexExtractorInterceptorSerializer");
        // The header name is device.
        context.put(INTERCEPTORS_BFG + SERIALIZERS + ".bfg1" + ".name", "device");
        // The key is bfg.
        context.put(INTERCEPTORS_BFG + SERIALIZERS + ".bfg1" + ".key", "bfg");

       //interceptor 6
        final String INTERCEPTORS_RID = "interceptors.rid.";
        // The rid entry has the same builder type.
        context.put(INTERCEPTORS_RID +"type", "com.telvator.biginsights.interceptor.GtRegexExtractorInterceptor$Builder");
        // This is the same quoted-word-then-comma shape as bfg.
        context.put(INTERCEPTORS_RID +REGEX, "(\"?rid\"?\\s*:\\s*\"[\\w.]+\"\\s*,)");
        // rid1 is the serializer label for the rid entry.
        context.put(INTERCEPTORS_RID + SERIALIZERS, "rid1");
        // The rid entry uses the same serializer class.
        context.put(INTERCEPTORS_RID + SERIALIZERS + ".rid1" + ".type", "com.telvator.biginsights.interceptor.GtRegexExtractorInterceptorSerializer");
        // The header name is raveid.
        context.put(INTERCEPTORS_RID + SERIALIZERS + ".rid1" + ".name", "raveid");
        // The key is rid.
        context.put(INTERCEPTORS_RID + SERIALIZERS + ".rid1" + ".key", "rid");

        //interceptor 7
        final String INTERCEPTORS_CHID = "interceptors.chid.";
        // chid is the last entry and runs last in the chain.
        context.put(INTERCEPTORS_CHID +"type", "com.telvator.biginsights.interceptor.GtRegexExtractorInterceptor$Builder");
        // Only digits may come before the comma here. "chid : 123213a21542," fails this pattern,
        // and testInterceptorRequiredInValidChidInt relies on that.
        context.put(INTERCEPTORS_CHID +REGEX, "(\"?chid\"?\\s*:\\s*[0-9]+\\s*,)");
        // chid1 is the serializer label for the chid entry.
        context.put(INTERCEPTORS_CHID + SERIALIZERS, "chid1");
        // The chid entry uses the same serializer class.
        context.put(INTERCEPTORS_CHID + SERIALIZERS + ".chid1" + ".type", "com.telvator.biginsights.interceptor.GtRegexExtractorInterceptorSerializer");
        // The header name is characterid.
        context.put(INTERCEPTORS_CHID + SERIALIZERS + ".chid1" + ".name", "characterid");
        // The key is chid.
        context.put(INTERCEPTORS_CHID + SERIALIZERS + ".chid1" + ".key", "chid");


        // The chain is created empty and gets its interceptors only through setInterceptors at the
        // end.
        InterceptorChain interceptorChain = new InterceptorChain();
        // Guava's LinkedList keeps insertion order, which becomes the order in which the chain
        // runs.
        List<Interceptor> interceptors = Lists.newLinkedList();
        // This reads back the list put at the top of the method.
        String interceptorListStr = context.getString("interceptors");
        // An empty list would return null instead of a chain; the list set above is never empty,
        // so these tests always get a chain.
        if (interceptorListStr.isEmpty()) {
            return null;
        }
        // Splitting on runs of whitespace turns the list above into seven names. A leading space
        // in the list would produce an empty first name. That name has no "type" sub-property, so
        // the loop would throw before building anything.
        String[] interceptorNames = interceptorListStr.split("\\s+");

        // getSubProperties strips the given prefix, so "interceptors.ts.regex" becomes "ts.regex"
        // in this context. The per-name lookup below strips "ts." and leaves plain "regex".
        // Likewise "interceptors.ts.serializers.ts1.key" ends up as "serializers.ts1.key", the
        // same shape the single-interceptor tests put straight into their Context.
        Context interceptorContexts = new Context(context.getSubProperties("interceptors."));
        // run through and instantiate all the interceptors specified in the Context
        new InterceptorBuilderFactory();
        // Each name in the list produces one builder and one interceptor, so a name listed twice
        // would give two separate interceptors.
        for(String interceptorName : interceptorNames){
            // The trailing dot limits the lookup to this name's own keys; for ts it picks up
            // ts.type and ts.regex.
            Context interceptorContext =  new Context(interceptorContexts.getSubProperties(interceptorName + "."));
            // type is the Builder class name set for this entry.
            String type = interceptorContext.getString("type");
            // A name in the "interceptors" list with no matching "<name>.type" entry fails the
            // whole setup with a FlumeException. It is not skipped.
            if(type == null){
                // The exception carries the name that has no type.
                throw new FlumeException("Interceptor.Type not specified for " + interceptorName);
            }
            // A fresh builder is made on each pass, so one entry's configuration does not carry
            // over to the next.
            Interceptor.Builder builder = InterceptorBuilderFactory.newInstance(type);
            // The builder is configured before build, with only this entry's regex and serializers
            // keys in view.
            builder.configure(interceptorContext);
            // Interceptors are added in list order, and InterceptorChain runs them in that order
            // on every batch. The validity header is read only after all seven have run.
            interceptors.add(builder.build());
        }
        // The chain is handed the full ordered list at once.
        interceptorChain.setInterceptors(interceptors);
        // The chain is returned ready for use; callers in this class call intercept on it
        // directly.
        return interceptorChain;
    }
}
