/*
 * Tests that an event body in relaxed JSON, with unquoted keys and a number written as -0700, maps
 * onto GtEvent through Gson, while its nested data object is turned by GtDataDeserializer into
 * compact JSON text. Each test builds its own Gson, registers GtDataDeserializer for GtData,
 * parses one body string into GtEvent, and checks every top-level field except env and game
 * through the getters. Each test then compares getData().getDataStr() against an expected string.
 * The cases differ only in the data payload (flat, with an array, with a nested object) or in the
 * evtt and extra keys of the top-level object.
 */
package com.telvator.biginsights.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Assert;
import org.junit.Test;

/**
 * The tests share no fields or setup, so each one runs on its own and in any order; a change to
 * the Gson setup has to be made in every test.
 */
public class TestGtEventSerializer {

    /**
     * Baseline case: a flat data object with a mix of numeric and string values.
     */
    @Test
    public void testJsonGtDataDeserializerFull() throws Exception {
        // Keys are unquoted and tzo has a leading zero, which strict JSON rejects; the test relies
        // on Gson's fromJson(String) reading the body leniently.
        String bodyStr = "{env : \"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        // The expected data text has every key quoted, no spaces after colons or commas, and the
        // input's key order. Numbers stay unquoted (7865307) and string values keep their quotes,
        // so the deserializer must keep each value's JSON type.
        String dataStr = "{\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}";


        GtEvent gtEvent = new GtEvent();
        // GtData fields go through the registered GtDataDeserializer, while all other GtEvent
        // fields use Gson's default field mapping.
        Gson gson =
                new GsonBuilder().registerTypeAdapter(GtData.class, new GtDataDeserializer()).create();

        // The GtEvent built on the line above is replaced here, so only the parsed result is
        // checked.
        gtEvent = gson.fromJson(bodyStr, GtEvent.class);
        Assert.assertEquals(gtEvent.getEvtt(), "session_start");
        Assert.assertEquals(gtEvent.getTss(), 1425502628L);
        Assert.assertEquals(gtEvent.getTsc(), 1425502628L);
        // The body gives tzo as -0700 and the test expects the integer -700, so the leading zero
        // must be dropped rather than read as a string or as octal.
        Integer tzo = new Integer("-700");
        Assert.assertEquals(gtEvent.getTzo(), tzo.intValue());
        Assert.assertEquals(gtEvent.getBfg(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getRid(), "d839ac578a674d04b9ae989ba9467f29");
        // 12321321542 is above the int maximum of 2147483647, so the expected value is written as
        // a long literal and chid must hold a 64-bit value.
        Assert.assertEquals(gtEvent.getChid(), 12321321542L);
        Assert.assertEquals(gtEvent.getPlt(), "ios");
        Assert.assertEquals(gtEvent.getVer(), "1.5");
        Assert.assertEquals(gtEvent.getBld(), ".0345");
        Assert.assertEquals(gtEvent.getSnid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getPsnid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getSnn(), 2L);
        // This check proves that the data object, written with unquoted keys in the body, is
        // written back out as normalized JSON text.
        Assert.assertEquals(gtEvent.getData().getDataStr(), dataStr);
    }

    /**
     * Same body as the baseline plus quoted "ip" and "eventName" keys after data, showing that
     * quoted and unquoted keys mix in one object.
     */
    @Test
    public void testAddIp() throws Exception {
        // The ip and eventName keys come after the data object, so reading data must leave the
        // reader at the right place for the keys that follow.
        String bodyStr = "{env : \"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}, \"ip\": \"172.16.52.58\", \"eventName\": \"EVT\"}";
        String dataStr = "{\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}";


        GtEvent gtEvent = new GtEvent();
        Gson gson =
                new GsonBuilder().registerTypeAdapter(GtData.class, new GtDataDeserializer()).create();

        gtEvent = gson.fromJson(bodyStr, GtEvent.class);
        Assert.assertEquals(gtEvent.getEvtt(), "session_start");
        Assert.assertEquals(gtEvent.getTss(), 1425502628L);
        Assert.assertEquals(gtEvent.getTsc(), 1425502628L);
        Integer tzo = new Integer("-700");
        Assert.assertEquals(gtEvent.getTzo(), tzo.intValue());
        Assert.assertEquals(gtEvent.getBfg(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getRid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getChid(), 12321321542L);
        Assert.assertEquals(gtEvent.getPlt(), "ios");
        Assert.assertEquals(gtEvent.getVer(), "1.5");
        Assert.assertEquals(gtEvent.getBld(), ".0345");
        Assert.assertEquals(gtEvent.getSnid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getPsnid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getSnn(), 2L);
        // Only ip is checked; eventName is parsed but its value is never asserted.
        Assert.assertEquals(gtEvent.getIp(), "172.16.52.58");
        Assert.assertEquals(gtEvent.getData().getDataStr(), dataStr);
    }

    /**
     * Checks that an array of objects inside data survives as JSON text rather than being
     * flattened or dropped.
     */
    @Test
    public void testJsonGtDataDeserializerArray() throws Exception {
        // Inside data the testArray key is quoted while the earlier keys are not, so the
        // deserializer sees both styles in one object.
        String bodyStr = "{env : \"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\",\"testArray\":[{\"t1\":\"joe\",\"t2\":\"ann\"}]}}";
        // The array stays in place as the last member, with each element's keys in input order: t1
        // then t2.
        String dataStr = "{\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\",\"testArray\":[{\"t1\":\"joe\",\"t2\":\"ann\"}]}";


        GtEvent gtEvent = new GtEvent();
        Gson gson =
                new GsonBuilder().registerTypeAdapter(GtData.class, new GtDataDeserializer()).create();

        gtEvent = gson.fromJson(bodyStr, GtEvent.class);
        Assert.assertEquals(gtEvent.getEvtt(), "session_start");
        Assert.assertEquals(gtEvent.getTss(), 1425502628L);
        Assert.assertEquals(gtEvent.getTsc(), 1425502628L);
        Integer tzo = new Integer("-700");
        Assert.assertEquals(gtEvent.getTzo(), tzo.intValue());
        Assert.assertEquals(gtEvent.getBfg(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getRid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getChid(), 12321321542L);
        Assert.assertEquals(gtEvent.getPlt(), "ios");
        Assert.assertEquals(gtEvent.getVer(), "1.5");
        Assert.assertEquals(gtEvent.getBld(), ".0345");
        Assert.assertEquals(gtEvent.getSnid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getPsnid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getSnn(), 2L);
        Assert.assertEquals(gtEvent.getData().getDataStr(), dataStr);
    }

    /**
     * Checks that an object nested inside data keeps its structure, including a key that is itself
     * named data.
     */
    @Test
    public void testJsonGtDataDeserializerNested() throws Exception {
        // The inner "data" key belongs to the payload and is not a second GtEvent data field; only
        // the outer data key is routed to GtDataDeserializer.
        String bodyStr = "{env : \"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\",\"data\":{\"testArray\":[{\"t1\":\"joe\",\"t2\":\"ann\"}],\"test\":\"hello world\"}}}";
        // The nested object keeps its members in order, testArray then test, and the space inside
        // "hello world" is kept because it sits inside a string value.
        String dataStr = "{\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\",\"data\":{\"testArray\":[{\"t1\":\"joe\",\"t2\":\"ann\"}],\"test\":\"hello world\"}}";


        GtEvent gtEvent = new GtEvent();
        Gson gson =
                new GsonBuilder().registerTypeAdapter(GtData.class, new GtDataDeserializer()).create();

        gtEvent = gson.fromJson(bodyStr, GtEvent.class);
        Assert.assertEquals(gtEvent.getEvtt(), "session_start");
        Assert.assertEquals(gtEvent.getTss(), 1425502628L);
        Assert.assertEquals(gtEvent.getTsc(), 1425502628L);
        Integer tzo = new Integer("-700");
        Assert.assertEquals(gtEvent.getTzo(), tzo.intValue());
        Assert.assertEquals(gtEvent.getBfg(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getRid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getChid(), 12321321542L);
        Assert.assertEquals(gtEvent.getPlt(), "ios");
        Assert.assertEquals(gtEvent.getVer(), "1.5");
        Assert.assertEquals(gtEvent.getBld(), ".0345");
        Assert.assertEquals(gtEvent.getSnid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getPsnid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getSnn(), 2L);
        Assert.assertEquals(gtEvent.getData().getDataStr(), dataStr);
    }

    /**
     * A JSON null for evtt must give a Java null and must not disturb the fields read after it.
     */
    @Test
    public void testJsonGtDataDeserializerNullLiteral() throws Exception {
        String bodyStr = "{env : \"test\", game : \"casino\", evtt : null, tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        String dataStr = "{\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}";


        GtEvent gtEvent = new GtEvent();
        Gson gson =
                new GsonBuilder().registerTypeAdapter(GtData.class, new GtDataDeserializer()).create();

        gtEvent = gson.fromJson(bodyStr, GtEvent.class);
        // Null here is the same result as leaving evtt out entirely, as the missing-field test
        // below shows.
        Assert.assertEquals(gtEvent.getEvtt(), null);
        Assert.assertEquals(gtEvent.getTss(), 1425502628L);
        Assert.assertEquals(gtEvent.getTsc(), 1425502628L);
        Integer tzo = new Integer("-700");
        Assert.assertEquals(gtEvent.getTzo(), tzo.intValue());
        Assert.assertEquals(gtEvent.getBfg(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getRid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getChid(), 12321321542L);
        Assert.assertEquals(gtEvent.getPlt(), "ios");
        Assert.assertEquals(gtEvent.getVer(), "1.5");
        Assert.assertEquals(gtEvent.getBld(), ".0345");
        Assert.assertEquals(gtEvent.getSnid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getPsnid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getSnn(), 2L);
        Assert.assertEquals(gtEvent.getData().getDataStr(), dataStr);
    }

    /**
     * An empty string for evtt must stay an empty string and must not be turned into null.
     */
    @Test
    public void testJsonGtDataDeserializerEmptyString() throws Exception {
        String bodyStr = "{env : \"test\", game : \"casino\", evtt : \"\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        String dataStr = "{\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}";


        GtEvent gtEvent = new GtEvent();
        Gson gson =
                new GsonBuilder().registerTypeAdapter(GtData.class, new GtDataDeserializer()).create();

        gtEvent = gson.fromJson(bodyStr, GtEvent.class);
        // Compared with the null-literal test, this shows that "" and null remain different values
        // after parsing.
        Assert.assertEquals(gtEvent.getEvtt(), "");
        Assert.assertEquals(gtEvent.getTss(), 1425502628L);
        Assert.assertEquals(gtEvent.getTsc(), 1425502628L);
        Integer tzo = new Integer("-700");
        Assert.assertEquals(gtEvent.getTzo(), tzo.intValue());
        Assert.assertEquals(gtEvent.getBfg(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getRid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getChid(), 12321321542L);
        Assert.assertEquals(gtEvent.getPlt(), "ios");
        Assert.assertEquals(gtEvent.getVer(), "1.5");
        Assert.assertEquals(gtEvent.getBld(), ".0345");
        Assert.assertEquals(gtEvent.getSnid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getPsnid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getSnn(), 2L);
        Assert.assertEquals(gtEvent.getData().getDataStr(), dataStr);
    }

    /**
     * Drops evtt from the body completely to check that an absent key leaves its field unset
     * without an error.
     */
    @Test
    public void testJsonGtDataDeserializerMissingField() throws Exception {
        // Only evtt is removed; every other key and the data payload match the baseline, so any
        // difference in results comes from the missing key alone.
        String bodyStr = "{env : \"test\", game : \"casino\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        String dataStr = "{\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}";


        GtEvent gtEvent = new GtEvent();
        Gson gson =
                new GsonBuilder().registerTypeAdapter(GtData.class, new GtDataDeserializer()).create();

        gtEvent = gson.fromJson(bodyStr, GtEvent.class);
        // A missing key gives null, the same result as an explicit null, so callers cannot tell
        // the two cases apart through getEvtt().
        Assert.assertEquals(gtEvent.getEvtt(), null);
        Assert.assertEquals(gtEvent.getTss(), 1425502628L);
        Assert.assertEquals(gtEvent.getTsc(), 1425502628L);
        Integer tzo = new Integer("-700");
        Assert.assertEquals(gtEvent.getTzo(), tzo.intValue());
        Assert.assertEquals(gtEvent.getBfg(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getRid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getChid(), 12321321542L);
        Assert.assertEquals(gtEvent.getPlt(), "ios");
        Assert.assertEquals(gtEvent.getVer(), "1.5");
        Assert.assertEquals(gtEvent.getBld(), ".0345");
        Assert.assertEquals(gtEvent.getSnid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getPsnid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getSnn(), 2L);
        Assert.assertEquals(gtEvent.getData().getDataStr(), dataStr);
    }

    /**
     * Adds an unknown key, zzz, to check that Gson skips keys with no matching GtEvent field
     * rather than failing.
     */
    @Test
    public void testJsonGtDataDeserializerExtraField() throws Exception {
        // The unknown zzz key sits between known keys, so skipping it must not shift the values of
        // tss and the keys after it.
        String bodyStr = "{env : \"test\", game : \"casino\",  evtt : \"session_start\", zzz: \"\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";
        String dataStr = "{\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}";


        GtEvent gtEvent = new GtEvent();
        Gson gson =
                new GsonBuilder().registerTypeAdapter(GtData.class, new GtDataDeserializer()).create();

        gtEvent = gson.fromJson(bodyStr, GtEvent.class);
        Assert.assertEquals(gtEvent.getEvtt(), "session_start");
        Assert.assertEquals(gtEvent.getTss(), 1425502628L);
        Assert.assertEquals(gtEvent.getTsc(), 1425502628L);
        Integer tzo = new Integer("-700");
        Assert.assertEquals(gtEvent.getTzo(), tzo.intValue());
        Assert.assertEquals(gtEvent.getBfg(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getRid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getChid(), 12321321542L);
        Assert.assertEquals(gtEvent.getPlt(), "ios");
        Assert.assertEquals(gtEvent.getVer(), "1.5");
        Assert.assertEquals(gtEvent.getBld(), ".0345");
        Assert.assertEquals(gtEvent.getSnid(), "d839ac578a674d04b9ae989ba9467f29");
        Assert.assertEquals(gtEvent.getPsnid(), "d839ac578a674d04b9ae989ba9467f29");
        // 2l is the same long value as 2L in the other tests; the lowercase suffix changes
        // nothing.
        Assert.assertEquals(gtEvent.getSnn(), 2l);
        // The data payload is unchanged from the baseline, so the extra top-level key must not
        // leak into the data JSON text.
        Assert.assertEquals(gtEvent.getData().getDataStr(), dataStr);
    }

}
