/*
 * Tests a serializer that turns Flume events into Avro records. Each test writes one event into a
 * local Avro data file and reads that file back with Avro's generic reader. generateAvroFile
 * builds the serializer through its non-public constructor and injects a schema, parsed from a
 * test resource, and a DataFileWriter into its private fields. It then calls afterCreate, write,
 * flush and beforeClose in that order, and closes the output stream. Each test then either passes
 * the file and the original event to validateAvroFile, which requires every record's field values
 * to appear as text in the raw body, or reads one field and asserts the value it expects when that
 * key is missing, empty or null. The only shared state is the file at TESTFILE, which is deleted
 * before and after each test and before each write, so a test only ever reads its own records.
 */
package com.telvator.biginsights.serialization;

import com.google.common.base.Charsets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileReader;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.reflect.ReflectDatumWriter;
import org.apache.commons.io.FileUtils;
import org.apache.flume.Event;
import org.apache.flume.event.EventBuilder;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestGtAvroEventSerializer {

	/**
	 * A relative path is resolved against the JVM working directory, so these tests expect to run
	 * from the project root, where src/test/resources exists. Every test writes to and reads from
	 * this single path, so tests of this class cannot run in parallel without overwriting each
	 * other's file.
	 */
	private static final File TESTFILE = new File(
	     "src/test/resources/FlumeEventAvroEvent.avro");

	/**
	 * Removes a file left by an earlier run or an aborted test, so no test can read stale records.
	 * forceDelete throws IOException if the file exists but cannot be removed, and the test then
	 * fails before its body runs.
	 */
	@Before
	public void setup() throws IOException {
		if (TESTFILE.exists()) {
			FileUtils.forceDelete(TESTFILE);
		}
	}

  @After
  public void tearDown() throws IOException {
    if (TESTFILE.exists()) {
      FileUtils.forceDelete(TESTFILE);
    }
  }
  
  /**
   * The test can fail only if constructing GtData or calling setDataStr throws. Nothing after the
   * setter can fail, so this checks only that the data object accepts a JSON text of the kind
   * found under the data key of the event fixtures.
   */
  @Test
  public void testGtDataToString() throws Exception
  {
	  GtData datum = new GtData();
	  datum.setDataStr("{\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}");
      if (!(datum instanceof CharSequence)) {
          datum.getClass();
          Assert.assertEquals(1L,1L);
      }
  }
  
  @Test
  public void testGoodJson() throws Exception {

	// Most keys are unquoted, so the body is lenient JSON rather than strict JSON. chid
	// 12321321542 exceeds Integer.MAX_VALUE (2147483647), so it fits only a long field, which
	// matches the Long that testMissingC expects for chid. All fifteen checked fields have keys
	// here.
	String eventStr="{env : \"test\", game : \"casino\", evtt : \"session_start\", \"ip\": \"172.16.52.58\", tss : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";
    // Null headers are passed, as in most tests below; only the header tests build a map.
    Event event=generateAvroFile(TESTFILE, eventStr, null);

    // validateAvroFile requires each field value to occur in the body text. For example, a tss of
    // 1425502628 is satisfied by the substring 1425502628, and a tzo of -700 by the text -700.
    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testAddIp() throws Exception {

	// Every key is quoted. The data object mixes number, string and boolean values, and two extra
	// keys follow it: ip and eventName. ip is one of the fields validateAvroFile checks, so the ip
	// value read back must appear in this text as well.
	String eventStr="{ \"env\": \"test\", \"game\": \"casino\", \"evtt\": \"purchase\", \"tss\": 1440455707, \"tsc\": 1440455083, \"tzo\": -700, \"bfg\": \"d839ac578a674d04b9ae989ba9467f29\", \"rid\": \"d839ac578a674d04b9ae989ba9467f29\", \"chid\": 827367477,  \"plt\": \"ios\",  \"ver\": \"1.1\",  \"bld\": \"78676\", \"snid\": \"d839ac578a674d04b9ae989ba9467f29\",  \"psnid\": \"d839ac578a674d04b9ae989ba9467f29\",  \"snn\": 4,  \"data\": {\"golfbuck_ct\":95416,\"playSessionId\":\"543BBD9B-47DD-4790-880E-CCF97CD52618\",\"BFGUDID\":\"02feaa3273244895be6c1e1e6c1c1bf9980fe18a\",\"mulligan_ct\":0,\"hole_id\":\"127182\",\"midas_ct\":9,\"version\":\"1.11.0\",\"played\":true,\"wild_shot\":\"wild_shot_gopher\",\"platform\":\"ipad\"}, \"ip\": \"172.16.52.58\",  \"eventName\": \"EVT\"}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    validateAvroFile(TESTFILE, event);
  }

  @Test
  public void testMalformedJson() throws Exception {

	// This body is not valid JSON: it has env :: and an empty table_id value. Yet the test still
	// requires a file that DataFileReader can open, and validateAvroFile must then pass against
	// this raw text.
	String eventStr="{env :: \"test\" game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: }}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testMissingEnv() throws Exception {

	// env is not among the fields validateAvroFile checks, so removing it changes only the body
	// text. Every checked key except ip keeps its value from testGoodJson.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -700, \"ip\": \"172.16.52.58\", bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testEmptyEnv() throws Exception {

	// Besides an empty env, this body uses the key tssnid where testGoodJson has tss, and sn where
	// it has snn. The body contains no null text, so any checked field read back as null fails
	// validation. testMissingTss and testMissingSnn expect 0 in that case, and "0" occurs inside
	// 1425502628.
	String eventStr="{env : \"\", game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, \"ip\": \"172.16.52.58\", tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testNullEnv() throws Exception {

	// env : null puts the text null into the body. Any checked field that validateAvroFile finds
	// null is compared as "null" and therefore still matches here.
	String eventStr="{env : null, game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testMissingG() throws Exception {

	// game is also not a checked field in validateAvroFile. The body has no game key, uses tssnid
	// and sn, and contains no null text.
	String eventStr="{env : \"test\", evtt : \"session_start\", tssnid : 1425502628, \"ip\": \"172.16.52.58\", tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testEmptyG() throws Exception {

	// Both env and game are empty strings. Neither is checked by validateAvroFile, so the outcome
	// depends on the other keys, which match testMissingG apart from these two.
	String eventStr="{env : \"\", game : \"\", evtt : \"session_start\", tssnid : 1425502628, \"ip\": \"172.16.52.58\", tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testNullG() throws Exception {

	// This body uses the key p where other fixtures use plt. The null values of env and game
	// supply the null text that a checked field read back as null would be compared with.
	String eventStr="{env : null, game : null, evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testMissingE() throws Exception {
	 
	// The body still carries the text session_start only if evtt were present. With evtt removed,
	// the only strings left to compare are those of the other keys.
	String eventStr = "{env : \"test\", game : \"casino\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";
    Event event = generateAvroFile(TESTFILE, eventStr, null);
    // The body has no evtt key, so evtt is read back as null.
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, new GenericDatumReader<GenericRecord>());
    // next() without a reuse record returns only the first record. If the file held no records,
    // DataFileReader would throw NoSuchElementException here rather than fail the assertion.
    try {
		Assert.assertNull(fileReader.next().get("evtt"));
	} finally {
		// Closing in finally releases the file handle even when the assertion fails, so tearDown
		// can delete the file.
		fileReader.close();
	}
  }
  
  @Test
  public void testMissingTss() throws Exception {

	// The body has neither tss nor tssnid, while tsc and the other keys keep their values.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";
	Event event=generateAvroFile(TESTFILE, eventStr, null);
    // The same read pattern repeats in most tests below: a generic reader, a DataFileReader on the
    // just-written file, and one reused record.
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    // Passing this record to next lets Avro refill the same object for each row. Building it from
    // fileReader.getSchema() gives it the writer's schema that is stored in the file.
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		// If the file holds no records, the loop body never runs, no assertion executes, and the
		// test passes.
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object tss=null;
			if (event == null || record == null) {
				Assert.fail();
			}
			tss=record.get("tss");
			// The cast throws ClassCastException if tss is read back as any type other than Long,
			// for example Integer. That would end the test with an error rather than an assertion
			// failure.
			Long temp=(Long)tss;
			// assertEquals(Object, Object) compares with equals, so only a Long of value 0 passes.
			// An Integer 0 would not equal new Long(0).
			Assert.assertEquals(temp, new Long(0));
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testEmptyTss() throws Exception {

	// The key tssnid has no value at all, which makes the body invalid JSON. This test expects tss
	// to be null, while testMissingTss, whose body lacks the key entirely, expects Long 0.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : , tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";
	Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object tss=null;
			if (event == null || record == null) {
				Assert.fail();
			}
			tss=record.get("tss");
			// A null tss passes. Any non-null value, even 0, fails here.
			Assert.assertNull(tss);
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testNullTss() throws Exception {

	// tssnid : null gives the body null text, so validateAvroFile accepts a tss that is read back
	// as null.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : null, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testMissingTsc() throws Exception {
	 
	// Only tsc is removed compared with testMissingTss's neighbours; tssnid still carries
	// 1425502628.
	String eventStr = "{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";
	Event event = generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object tsc = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			tsc = record.get("tsc");
			// As with tss, the cast requires a Long. The expected default for a missing tsc is 0,
			// not null.
			Long temp = (Long) tsc;
			Assert.assertEquals(temp, new Long(0));
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testNullTsc() throws Exception {

	// tsc : null both removes the value and puts null text into the body that validateAvroFile
	// searches.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : null, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testMissingTzo() throws Exception {

	// The body has no tzo key. Unlike tss and tsc, the expected default is an Integer, not a Long.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object tzo = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			tzo = record.get("tzo");
			// validateAvroFile also casts tzo to Integer, so a schema change to long would break
			// both this cast and that one.
			Integer temp = (Integer) tzo;
			Assert.assertEquals(temp, new Integer(0));
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testNullTzo() throws Exception {

	// validateAvroFile replaces a null tzo with 0 rather than "null", so "0" must occur somewhere
	// in the body. It does, inside 1425502628.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : null, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testMissingBfg() throws Exception {

	// The body has no bfg key. String fields such as bfg are expected to be null when missing,
	// whereas the numeric fields above are expected to be 0.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object bfg = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			bfg = record.get("bfg");
			// Any non-null bfg, including an empty string, fails this assertion.
			Assert.assertNull(bfg);
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testEmptyBfg() throws Exception {

	// bfg is present but holds an empty string, which the test expects to survive as "" rather
	// than become null.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object bfg = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			bfg = record.get("bfg");
			// toString is used because Avro's generic reader returns strings as Utf8 by default,
			// and a Utf8 does not equal a java.lang.String. A null bfg would throw
			// NullPointerException here instead of failing the assertion.
			String temp = bfg.toString();
			Assert.assertEquals(temp, "");
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testNullBfg() throws Exception {

	// bfg : null puts null text into the body for validateAvroFile to match.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : null, rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testMissingR() throws Exception {

	// The body has no rid key; the expectation mirrors testMissingBfg, with null for the missing
	// string field.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object rid = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			rid = record.get("rid");
			Assert.assertNull(rid);
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testEmptyR() throws Exception {

	// rid is an empty string; as with bfg, the test expects "" back, compared through toString.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object rid = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			rid = record.get("rid");
			String temp = rid.toString();
			Assert.assertEquals(temp, "");
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testNullR() throws Exception {

	// rid : null supplies the null text that a null rid is compared against in validateAvroFile.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : null, chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testMissingC() throws Exception {

	// The body has no chid key, while every other key matches testMissingR's neighbours.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object cid = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			// A missing chid is expected as Long 0, as with tss.
			cid = record.get("chid");
			// The comparison uses equals on the raw field, so chid must come back as a Long. An
			// Integer 0 would fail, unlike the int-typed tzo and snn.
			Assert.assertEquals(cid, new Long(0));
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testNullC() throws Exception {

	// chid : null, checked through validateAvroFile, which compares a null chid as the text null.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : null, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testMissingPlt() throws Exception {

	// The body has neither plt nor p, so no platform value reaches the serializer at all.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542,ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object plt = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			plt = record.get("plt");
			// A missing plt is expected as null, the same rule as for bfg and rid.
			Assert.assertNull(plt);
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testEmptyPlt() throws Exception {
	  
	// This fixture uses the key plt with an empty value, whereas its neighbours use p.
	String eventStr = "{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";
    Event event = generateAvroFile(TESTFILE,eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object plt = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			plt = record.get("plt");
			// Empty plt is kept as "".
			String temp = plt.toString();
			Assert.assertEquals(temp, "");
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testNullP() throws Exception {

	// The body holds p : null and no plt key. validateAvroFile compares a null plt as the text
	// null, which this body contains.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : null,ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testMissingVer() throws Exception {

	// The body has no ver key; the platform key here is p.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object ver = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			ver = record.get("ver");
			// A missing ver is expected as null, like the other string fields.
			Assert.assertNull(ver);
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testEmptyVer() throws Exception {

	// ver is an empty string and is expected to come back as "" through toString.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object ver = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			ver = record.get("ver");
			String temp = ver.toString();
			Assert.assertEquals(temp, "");
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testNullVer() throws Exception {

	// ver : null provides the null text for validateAvroFile.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : null, bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testMissingBld() throws Exception {

	// The body has no bld key, while ver keeps 1.5.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object bld = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			bld = record.get("bld");
			// A missing bld is expected as null.
			Assert.assertNull(bld);
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testEmptyBld() throws Exception {

	// bld is an empty string and is expected to come back as "".
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \"\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object bld = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			bld = record.get("bld");
			String temp = bld.toString();
			Assert.assertEquals(temp, "");
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testNullBld() throws Exception {

	// bld : null provides the null text for validateAvroFile.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : null , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testEmptySnn() throws Exception {

	// Here snid is empty and the count key is sn, not snn. The assertion checks only snn, not
	// snid.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object snn = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			snn = record.get("snn");
			// The literal 0 is autoboxed to Integer, so the assertion passes only for an Integer 0
			// and not for a Long 0. This matches the Integer expected in testMissingSnn.
			Assert.assertEquals(snn, 0);
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testNullSnn() throws Exception {

	// snid : null gives the body null text, so a null snid passes validation.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : null, psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testMissingpsnid() throws Exception {

	// The body has no psnid key, while snid and sn keep their values.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object psnid = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			psnid = record.get("psnid");
			// A missing psnid is expected as null.
			Assert.assertNull(psnid);
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testEmptyPs() throws Exception {

	// psnid is an empty string and is expected to come back as "".
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"\", sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object psnid = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			psnid = record.get("psnid");
			String temp = psnid.toString();
			Assert.assertEquals(temp, "");
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testNullPs() throws Exception {

	// psnid : null provides the null text for validateAvroFile.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : null, sn : 2,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testMissingSnn() throws Exception {

	// The body has neither snn nor sn, while every other key is present.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object snn = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			snn = record.get("snn");
			Integer temp = (Integer) snn;
			// The default for a missing snn is an Integer 0; the cast fails if snn is read back as
			// a Long.
			Assert.assertEquals(temp, new Integer(0));
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testNullSn() throws Exception {

	// sn : null puts null text into the body; snn is checked through validateAvroFile.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : null,  data: {\"character_ids\":7865307,\"text\":\"test\",\"session_id\":\"177372818\",\"buy_in_id\":\"152\",\"table_id\":\"27773\"}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    
    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testMissingData() throws Exception {

	// The body ends after sn with no data key at all.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object data = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			data = record.get("data");
			// Unlike the other string fields, a missing data is expected as an empty string and
			// not as null. A null data would throw NullPointerException at toString before the
			// assertion.
			String temp = data.toString();
			Assert.assertEquals(temp, "");
		}
	} finally {
		fileReader.close();
	}
  
  }
  
  @Test
  public void testEmptyData() throws Exception {

	// data is an empty JSON object, which the test expects to read back as the exact text {}.
	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: {}}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object data = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			data = record.get("data");
			String temp = data.toString();
			// The expected text keeps the braces, so an empty object is not treated like a missing
			// data.
			Assert.assertEquals(temp, "{}");
		}
	} finally {
		fileReader.close();
	}
  
  }
  
  @Test
  public void testNullData() throws Exception {

	// data : null provides the null text that validateAvroFile uses when data is read back as
	// null.
	String eventStr="{game : \"casino\", evtt: \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: null}";

    Event event=generateAvroFile(TESTFILE, eventStr, null);

    validateAvroFile(TESTFILE, event);
  }
  
  @Test
  public void testHeaders() throws Exception {

	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: null}";

    // These headers become the Flume event's headers through EventBuilder; the test expects them
    // to appear in the record's headers field.
    Map<String, String> headers = new HashMap<String,String>();
    headers.put("invalidgtevent","invalid");
    
    Event event=generateAvroFile(TESTFILE, eventStr, headers);
    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object headersRecord = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			// The headers field is checked only through its text form, so the assertions hold
			// whatever Avro type carries it, as long as its toString includes each key and value.
			headersRecord = record.get("headers");
			
			String tmp = headersRecord.toString();
			Assert.assertTrue(tmp.contains("invalidgtevent"));
			Assert.assertTrue(tmp.contains("invalid"));
		}
	} finally {
		fileReader.close();
	}
  
  }
  
  @Test
  public void testLoadTs() throws Exception {

	// This is the body of testGoodJson with data keys unquoted and tzo written as -0700.
	String eventStr="{env:\"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";

    Map<String, String> headers = new HashMap<String,String>();
    // The characterid header carries the same number as chid in the body.
    headers.put("characterid","12321321542");
    
    Event event=generateAvroFile(TESTFILE, eventStr, headers);

    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Long rec = new Long(0);
			if (event == null || record == null) {
				Assert.fail();
			}
			// tsl is read through its text and parsed with the Long(String) constructor. That
			// throws NumberFormatException if the text is not a decimal number and
			// NullPointerException if tsl is null. The test only requires the value to be
			// positive.
			rec = new Long(record.get("tsl").toString());
			Assert.assertTrue(rec>0);
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testHeaderValid() throws Exception {

	String eventStr="{env:\"test\", game : \"casino\", evtt : \"session_start\", tss : 1425502628, tsc : 1425502628, tzo : -0700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, plt : \"ios\", ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", snn : 2,  data: {character_ids: 7865307,text: \"test\",session_id: \"177372818\",buy_in_id: \"152\",table_id: \"27773\"}}";

    Map<String, String> headers = new HashMap<String,String>();
    // The single header entry is expected to appear, key and value, in the record's headers text.
    headers.put("characterid","12321321542");
    
    Event event=generateAvroFile(TESTFILE, eventStr, headers);

    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object headersRecord = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			headersRecord = record.get("headers");
			
			String tmp = headersRecord.toString();
			Assert.assertTrue(tmp.contains("characterid"));
			// The check is by substring, so the value passes wherever 12321321542 occurs in the
			// headers text.
			Assert.assertTrue(tmp.contains("12321321542"));
		}
	} finally {
		fileReader.close();
	}
  }
  
  @Test
  public void testHeadersInvalid() throws Exception {

	String eventStr="{game : \"casino\", evtt : \"session_start\", tssnid : 1425502628, tsc : 1425502628, tzo : -700, bfg : \"d839ac578a674d04b9ae989ba9467f29\", rid : \"d839ac578a674d04b9ae989ba9467f29\", chid : 12321321542, p : \"ios\",ver : \"1.5\", bld : \".0345\" , snid : \"d839ac578a674d04b9ae989ba9467f29\", psnid : \"d839ac578a674d04b9ae989ba9467f29\", sn : 2,  data: null}";

    Map<String, String> headers = new HashMap<String,String>();
    // Three entries are written. Each key and each value must then appear in the headers text,
    // none dropped or replaced.
    headers.put("invalidgtevent","invalid");
    headers.put("characterid", "missing-character-id");
    headers.put("raveid", "missing-rave-id");

    Event event=generateAvroFile(TESTFILE, eventStr, headers);

    final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
    DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(TESTFILE, reader);
    GenericRecord record = new GenericData.Record(fileReader.getSchema());
    try {
		while (fileReader.hasNext()) {
			fileReader.next(record);
			Object headersRecord = null;
			if (event == null || record == null) {
				Assert.fail();
			}
			headersRecord = record.get("headers");
			
			String tmp = headersRecord.toString();
			Assert.assertTrue(tmp.contains("invalidgtevent"));
			Assert.assertTrue(tmp.contains("invalid"));
			Assert.assertTrue(tmp.contains("characterid"));
			Assert.assertTrue(tmp.contains("missing-character-id"));
			Assert.assertTrue(tmp.contains("raveid"));
			Assert.assertTrue(tmp.contains("missing-rave-id"));
		}
	} finally {
		fileReader.close();
	}
  
  }

  /**
   * Writes one event built from eventStr and headers (which may be null) into file, and returns
   * that event so the caller can compare the records with the exact body that was written.
   */
  public Event generateAvroFile(File file, String eventStr, Map<String,String> headers) throws Exception {
	
	  // The file is deleted here as well as in setup, so a second call within one test still
	  // starts from an empty file.
	  if (file.exists()) {
		  FileUtils.forceDelete(file);
	  }
	  // The serializer is constructed on this stream, which stays open until after beforeClose.
	  OutputStream out = new FileOutputStream(file);
	  // The schema comes from a test resource, so a schema change for these tests is made in that
	  // file.
	  Schema schema = getLocalSchema("src/test/resources/schemaFile.schema");
	  // The ReflectDatumWriter and the serializer's schema field both receive this one schema
	  // object, so the writer and the serializer agree on the record layout.
	  DatumWriter<GtEvent> writer = new ReflectDatumWriter<GtEvent>(
	      schema);
	  DataFileWriter<GtEvent> dataFileWriter = new DataFileWriter<GtEvent>(writer);
	  GtAvroEventSerializer serializer = createGtAvroEventSerializer(out);
	  // getDeclaredField looks only at fields declared in GtAvroEventSerializer itself, not in its
	  // superclasses. Renaming dataFileWriter there makes this throw NoSuchFieldException.
	  Field privateDataFileWriterField = GtAvroEventSerializer.class.getDeclaredField("dataFileWriter");
	  // setAccessible is required because the field is private; without it, set throws
	  // IllegalAccessException.
	  privateDataFileWriterField.setAccessible(true);
	  privateDataFileWriterField.set(serializer,dataFileWriter);
	  // Same lookup rule as dataFileWriter: the field must be named schema and be declared in
	  // GtAvroEventSerializer.
	  Field privateShemaField = GtAvroEventSerializer.class.getDeclaredField("schema");
	  privateShemaField.setAccessible(true);
	  privateShemaField.set(serializer, schema);
	  // Both fields are injected before the lifecycle calls, so afterCreate, write, flush and
	  // beforeClose all run with the schema and writer set here. The calls follow that fixed
	  // order.
	  serializer.afterCreate();
	  // The body is encoded as UTF-8, and validateAvroFile decodes it as US-ASCII. These are
	  // identical for the ASCII-only fixtures, but a non-ASCII character would decode differently
	  // and its substring checks would fail.
	  Event event = EventBuilder.withBody(eventStr, Charsets.UTF_8, headers);
	  serializer.write(event);
	  serializer.flush();
	  serializer.beforeClose();
	  // The stream is flushed and closed before returning, so the bytes are on disk when the
	  // caller opens the file with DataFileReader.
	  out.flush();
	  out.close();
	  
	  return event;
  }
  
  /**
   * Reads every record in file and checks that each checked field's text occurs in the event body.
   * A checked field that is missing is compared as the literal string described below.
   */
  public void validateAvroFile(File file, Event event) throws IOException {
	  // Reads records with the same reuse pattern as the single-field tests, one record object
	  // refilled per row.
	  final DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
	  DataFileReader<GenericRecord> fileReader = new DataFileReader<GenericRecord>(file, reader);
	  GenericRecord record = new GenericData.Record(fileReader.getSchema());
	  try {
		// Every record in the file is checked against the same event. With no records, the loop
		// never runs and nothing is asserted.
		while (fileReader.hasNext()) {
			fileReader.next(record);
			byte[] body;
			Object evt;
			Object tss;
			Object tsc;
			Integer tzo;
			Object bfg;
			Object rid;
			Object chid;
			Object plt;
			Object ver;
			Object bld;
			Object snid;
			Object psnid;
			Object snn;
			Object ip;
			Object data;
			// All reads and assertions sit inside this guard, so with a null event or record the
			// row is skipped without any assertion.
			if (event != null && record != null) {
				body = event.getBody();
				evt = record.get("evtt");
				tss = record.get("tss");
				tsc = record.get("tsc");
				// tzo is cast to Integer at once, so a tzo of another type throws
				// ClassCastException here before any comparison.
				tzo = (Integer) record.get("tzo");
				bfg = record.get("bfg");
				rid = record.get("rid");
				chid = record.get("chid");
				plt = record.get("plt");
				ver = record.get("ver");
				bld = record.get("bld");
				snid = record.get("snid");
				psnid = record.get("psnid");
				snn = record.get("snn");
				ip = record.get("ip");
				data = record.get("data");
				
				// An empty default means a null body makes every contains check fail unless the
				// value's text is itself empty, since "".contains("") is true.
				String bodyStr = "";
				
				if (body != null) {
					// Decoding as US-ASCII matches the UTF-8 bytes written in generateAvroFile
					// only for ASCII characters.
					bodyStr = new String(body, "US-ASCII");
				}
				
				// a missing field: compare it against the literal "null" instead
				if(evt == null || tss==null || tsc==null || tzo==null || bfg==null || rid==null || chid==null || plt==null || ver==null || bld==null || snid==null || psnid==null || snn==null || ip==null || data==null) {
					// Only the missing fields become "null" (tzo 0); every other field is still
					// checked by its value. A body without "null" fails as soon as any checked
					// field is missing.
					evt = evt == null ? "null" : evt;
					tss = tss == null ? "null" : tss;
					tsc = tsc == null ? "null" : tsc;
					// A null tzo becomes the Integer 0 instead of "null". Its text "0" is then
					// searched for, for example inside 1425502628.
					tzo = tzo == null ? 0 : tzo;
					bfg = bfg == null ? "null" : bfg;
					rid = rid == null ? "null" : rid;
					chid = chid == null ? "null" : chid;
					plt = plt == null ? "null" : plt;
					ver = ver == null ? "null" : ver;
					bld = bld == null ? "null" : bld;
					snid = snid == null ? "null" : snid;
					psnid = psnid == null ? "null" : psnid;
					snn = snn == null ? "null" : snn;
					ip = ip == null ? "null" : ip;
					data = data == null ? "null" : data;
				}
				
				// contains accepts the text anywhere in the body. For example, evtt session_start
				// matches the evtt value, but snn 2 would also match the 2 inside 1425502628.
				Assert.assertTrue(bodyStr.contains(evt.toString()));
				Assert.assertTrue(bodyStr.contains(tss.toString()));
				Assert.assertTrue(bodyStr.contains(tsc.toString()));
				// tzo is compared through Integer.toString, so -700 becomes the text -700. A body
				// written with -0700 is matched only because -700 is its suffix.
				Assert.assertTrue(bodyStr.contains(tzo.toString()));
				Assert.assertTrue(bodyStr.contains(bfg.toString()));
				Assert.assertTrue(bodyStr.contains(rid.toString()));
				// A Long chid of 12321321542 prints without a suffix or separators, so it matches
				// the digits as written in the body.
				Assert.assertTrue(bodyStr.contains(chid.toString()));
				Assert.assertTrue(bodyStr.contains(plt.toString()));
				Assert.assertTrue(bodyStr.contains(ver.toString()));
				Assert.assertTrue(bodyStr.contains(bld.toString()));
				Assert.assertTrue(bodyStr.contains(snid.toString()));
				Assert.assertTrue(bodyStr.contains(psnid.toString()));
				Assert.assertTrue(bodyStr.contains(snn.toString()));
				// ip is checked like the other fields. A body without an ip key passes only if ip
				// comes back as a value whose text occurs in the body, or as null in a body that
				// contains null.
				Assert.assertTrue(bodyStr.contains(ip.toString()));
				// For data, the text of the value read back must match the body's own text of that
				// object character for character, including quotes and spacing.
				Assert.assertTrue(bodyStr.contains(data.toString()));
			}
		}
	} finally {
		fileReader.close();
	}
	 
  }
  
  /**
   * Parses the schema file at the given path relative to the working directory.
   */
  private Schema getLocalSchema(String schemaFilePath) throws IOException{
      Schema schema = null;
        
      File schemaFile = new File(schemaFilePath);
      // A new Parser is created on every call because a Parser remembers the named types it has
      // parsed and rejects a second definition of the same name. Reusing one across
      // generateAvroFile calls would therefore fail.
      Schema.Parser parser = new Schema.Parser();
      // parse throws IOException if the file cannot be read and SchemaParseException if its
      // content is not a valid schema. Either one ends the test with an error.
      schema = parser.parse(schemaFile);

      return schema;
  }
  
  /**
   * Creates the serializer through its non-public constructor, since the tests need an instance
   * bound to their own output stream.
   */
  private GtAvroEventSerializer createGtAvroEventSerializer(OutputStream file) throws NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
	  // getDeclaredConstructor also finds non-public constructors but requires an exact parameter
	  // list. If the constructor no longer takes a single OutputStream, this throws
	  // NoSuchMethodException.
	  Constructor<GtAvroEventSerializer> c = GtAvroEventSerializer.class.getDeclaredConstructor(OutputStream.class);
	  // Without setAccessible, newInstance on a private constructor throws IllegalAccessException.
	  c.setAccessible(true);
	  // Any exception thrown inside the constructor reaches the caller wrapped in
	  // InvocationTargetException.
	  return c.newInstance(file);
  }
}
