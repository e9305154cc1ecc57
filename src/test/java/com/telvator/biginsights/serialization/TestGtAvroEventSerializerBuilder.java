/*
 * Checks the Avro serializer from a sink's point of view. Records are written through the Builder
 * and then read back from the bytes as an Avro data file. One test reads the schema from a local
 * file URI and another from a single-node in-process HDFS reached through a generated
 * core-site.xml. A bodiless schema setting must make build fail.
 */
package com.telvator.biginsights.serialization;

import com.google.common.base.Charsets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.flume.Context;
import org.apache.flume.event.EventBuilder;
import org.apache.flume.serialization.EventSerializer;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.junit.Assert;
import org.junit.Test;

/**
 * Builds the serializer as a Flume sink does, through its Builder and configure, with the schema
 * and core-site.xml that the agent's configuration names.
 */
public class TestGtAvroEventSerializerBuilder {

    /**
     * Context as the sink passes it. The schema is given as a URI and core-site.xml as a plain
     * path.
     */
    private static Context sinkSerializerContext() {
        Context context = new Context();
        context.put("schemaFile", new File("conf/schemaFile.schema").toURI().toString());
        context.put("coreSiteXmlFile", "conf/core-site.xml");
        return context;
    }

    @Test
    public void testBuildWritesRecordsAndDropsBadBody() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // build receives the stream the sink would write to; here it is an in-memory buffer that
        // readRecords parses afterwards.
        EventSerializer serializer = new GtAvroEventSerializer.Builder().build(sinkSerializerContext(), out);
        // Called before any write, as a sink does after opening its file.
        serializer.afterCreate();
        serializer.write(EventBuilder.withBody("{game : \"casino\", tss : 1425502628}", Charsets.UTF_8,
                Collections.singletonMap("gamename", "casino")));
        // A body that is not JSON should produce no record, which is why only two records are
        // expected from three writes.
        serializer.write(EventBuilder.withBody("not json", Charsets.UTF_8));
        serializer.write(EventBuilder.withBody("{game : \"golf\", tss : 1440455707}", Charsets.UTF_8));
        serializer.flush();

        List<GenericRecord> records = readRecords(out);
        Assert.assertEquals(2, records.size());
        Assert.assertEquals(1425502628L, records.get(0).get("tss"));
        // The headers field is expected to hold the event's header map as JSON text.
        Assert.assertEquals("{\"gamename\":\"casino\"}", records.get(0).get("headers").toString());
        // The record after the dropped event comes from the third write, so order is kept.
        Assert.assertEquals(1440455707L, records.get(1).get("tss"));
    }

    @Test
    public void testBuildLoadsSchemaFromHdfs() throws Exception {
        Configuration conf = new Configuration();
        // Keeps the mini cluster's storage under target rather than its default directory.
        conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, new File("target/minidfs").getAbsolutePath());
        MiniDFSCluster cluster = new MiniDFSCluster.Builder(conf).numDataNodes(1).build();
        try {
            // Puts the same schema file on HDFS so that only its location differs from the local
            // test.
            cluster.getFileSystem().copyFromLocalFile(new Path(new File("conf/schemaFile.schema").toURI()),
                    new Path("/schemas/schemaFile.schema"));
            Configuration coreSite = new Configuration(false);
            // The generated core-site.xml points fs.defaultFS at the mini cluster, so the
            // serializer's Hadoop configuration can reach it.
            coreSite.set("fs.defaultFS", cluster.getURI().toString());
            OutputStream coreSiteOut = new FileOutputStream("target/hdfs-core-site.xml");
            coreSite.writeXml(coreSiteOut);
            coreSiteOut.close();

            Context context = sinkSerializerContext();
            // The schema is given as a full hdfs URI built from the cluster's address.
            context.put("schemaFile", cluster.getURI() + "/schemas/schemaFile.schema");
            context.put("coreSiteXmlFile", "target/hdfs-core-site.xml");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            EventSerializer serializer = new GtAvroEventSerializer.Builder().build(context, out);
            serializer.afterCreate();
            serializer.write(EventBuilder.withBody("{game : \"casino\", tss : 1425502628}", Charsets.UTF_8));
            serializer.flush();

            List<GenericRecord> records = readRecords(out);
            Assert.assertEquals(1, records.size());
            Assert.assertEquals(1425502628L, records.get(0).get("tss"));
        } finally {
            // Shuts the cluster down even when an assertion fails, so later tests do not find it
            // still running.
            cluster.shutdown();
        }
    }

    /**
     * DataFileStream reads the schema stored in the data file's header, so no reader schema is
     * needed. Reading stops at the end of the buffer.
     */
    private static List<GenericRecord> readRecords(ByteArrayOutputStream out) throws Exception {
        DataFileStream<GenericRecord> reader = new DataFileStream<GenericRecord>(
                new ByteArrayInputStream(out.toByteArray()), new GenericDatumReader<GenericRecord>());
        List<GenericRecord> records = new ArrayList<GenericRecord>();
        for (GenericRecord record : reader) {
            records.add(record);
        }
        reader.close();
        return records;
    }

    @Test(expected = IllegalArgumentException.class)
    public void testBuildWithoutSchemaFile() {
        Context context = sinkSerializerContext();
        // An empty schema location must be rejected when the serializer is built, before anything
        // is written.
        context.put("schemaFile", "");
        new GtAvroEventSerializer.Builder().build(context, new ByteArrayOutputStream());
    }
}
