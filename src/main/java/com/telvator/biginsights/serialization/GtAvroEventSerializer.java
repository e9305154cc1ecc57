package com.telvator.biginsights.serialization;

import static org.apache.flume.serialization.AvroEventSerializerConfigurationConstants.COMPRESSION_CODEC;
import static org.apache.flume.serialization.AvroEventSerializerConfigurationConstants.DEFAULT_COMPRESSION_CODEC;
import static org.apache.flume.serialization.AvroEventSerializerConfigurationConstants.DEFAULT_SYNC_INTERVAL_BYTES;
import static org.apache.flume.serialization.AvroEventSerializerConfigurationConstants.SYNC_INTERVAL_BYTES;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.Locale;
import java.util.Map;

import org.apache.avro.AvroRuntimeException;
import org.apache.avro.Schema;
import org.apache.avro.file.CodecFactory;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.reflect.ReflectDatumWriter;
import org.apache.commons.lang.StringUtils;
import org.apache.flume.Context;
import org.apache.flume.Event;
import org.apache.flume.serialization.AbstractAvroEventSerializer;
import org.apache.flume.serialization.EventSerializer;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.log4j.Logger;

/**
 * Serializes events into Avro records. The JSON body is parsed
 * with GSON and the event headers are copied into the record
 * as a JSON string, together with the local time of serialization.
 */
public class GtAvroEventSerializer extends AbstractAvroEventSerializer<GtEvent> {

    /**
     * Supplied by the caller and passed to dataFileWriter.create in afterCreate; this class never
     * closes it.
     */
    private final OutputStream out;
    private static final Logger LOG = Logger
            .getLogger(GtAvroEventSerializer.class);

    // the configuration parameter which define the storage schema file
    private static final String SCHEMAFILE = "schemaFile";

    /**
     * Names the property that holds the Hadoop configuration file path; loadFromUrl adds that file
     * as a resource before it opens the schema.
     */
    private static final String CORESITEXML = "coreSiteXmlFile";
    private DataFileWriter<GtEvent> dataFileWriter = null;
    private Schema schema = null;

    /**
     * From EventSerializer.Builder
     */
    public static class Builder implements EventSerializer.Builder {
        /**
         * Because configure runs here, a missing property or an unreadable schema makes build
         * throw, and no serializer is returned.
         */
        public EventSerializer build(Context context, OutputStream out) {
            GtAvroEventSerializer writer = new GtAvroEventSerializer(out);
            writer.configure(context);
            return writer;
        }
    }

    private GtAvroEventSerializer(OutputStream out) {
        this.out = out;
    }

    /**
     * From AbstractAvroEventSerializer
     */
    @Override
    protected GtEvent convert(Event event) {
        // newDecoder reports malformed input, so a body that is not valid UTF-8 throws
        // CharacterCodingException instead of being silently replaced.
        ByteBuffer buffer = ByteBuffer.wrap(event.getBody());
        CharsetDecoder decoder = Charsets.UTF_8.newDecoder();
        GtEvent gtEvent = null;
        Map<String, String> headers = event.getHeaders();
        String bodyStr = "";
        // If any of the three caught exceptions is thrown, gtEvent stays null; write then drops
        // the event, and the only trace is the log entry.
        try {
            bodyStr = decoder.decode(buffer).toString();

            // The adapter makes the "data" field keep its raw JSON text rather than being mapped
            // field by field. A new Gson instance is built for every event.
            Gson gson = new GsonBuilder().registerTypeAdapter(GtData.class, new GtDataDeserializer()).create();
            final StringReader reader = new StringReader(bodyStr);
            final JsonReader jsonReader = new JsonReader(reader);
            // Lenient mode also accepts non-strict JSON, such as unquoted names or single-quoted
            // strings.
            jsonReader.setLenient(true);

            gtEvent = gson.fromJson(jsonReader, GtEvent.class);
            // an empty body yields no event
            if (gtEvent != null) {
                // The header map is stored as a JSON object string, for example
                // {"timestamp":"123"}; any "headers" value in the body is overwritten.
                gtEvent.setHeaders(gson.toJson(headers));
                // tsl is in whole seconds: 1400000000123 ms becomes 1400000000.
                gtEvent.setTsl(System.currentTimeMillis() / 1000);
            }

        } catch (CharacterCodingException e) {
            e.printStackTrace();
            LOG.error("Character Codging error: " + "eventStr = " + bodyStr, e);
        } catch (JsonIOException ioe) {
            ioe.printStackTrace();
            LOG.error("IO error: " + "eventStr = " + bodyStr, ioe);
        } catch (JsonSyntaxException se) {
            se.printStackTrace();
            LOG.error("Json syntax error: " + "eventStr = " + bodyStr, se);
        }
        // A body with "data": null leaves the field null, because Gson sets null for an explicit
        // JSON null. Replacing it means every appended record carries a GtData object.
        if(gtEvent != null && gtEvent.getData() == null) {
            gtEvent.setData(new GtData());
        }
        return gtEvent;
    }

    @Override
    public void write(Event event) throws IOException {
        GtEvent destType = convert(event);
        if (destType != null) {
            dataFileWriter.append(destType);
        }
    }

    @Override
    public void configure(Context context) {
        // read the sync interval param with default of 2M
        int syncIntervalBytes = context.getInteger(
                SYNC_INTERVAL_BYTES,
                DEFAULT_SYNC_INTERVAL_BYTES);

        // read the codec param with default of null
        String compressionCodec = context.getString(
                COMPRESSION_CODEC,
                DEFAULT_COMPRESSION_CODEC);

        String schemaFilePath = context.getString(SCHEMAFILE);
        Preconditions.checkArgument(!StringUtils.isEmpty(schemaFilePath),
                "The path to the schema file is not configured");

        String hdfsConfig = context.getString(CORESITEXML);
        Preconditions.checkArgument(!StringUtils.isEmpty(hdfsConfig),
                "The path to the core-site.xml file is not configured");

        // IOException is checked, so it is wrapped in an unchecked exception that carries the
        // schema path and aborts build.
        try {
            schema = loadFromUrl(schemaFilePath, hdfsConfig);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage()
                    + "\nCannot load avro schema from hdfs url = "
                    + schemaFilePath);
        }

        // ReflectDatumWriter reads GtEvent fields by reflection and matches them to schema fields
        // by name.
        DatumWriter<GtEvent> writer = new ReflectDatumWriter<GtEvent>(schema);
        dataFileWriter = new DataFileWriter<GtEvent>(writer);
        dataFileWriter.setSyncInterval(syncIntervalBytes);
        // If the codec name is unknown, the warning is logged and setCodec is never called, so the
        // writer keeps the codec it was created with.
        try {
            CodecFactory codecFactory = CodecFactory.fromString(compressionCodec);
            dataFileWriter.setCodec(codecFactory);
        } catch (AvroRuntimeException e) {
            LOG.warn("Unable to instantiate avro codec with name ("
                    + compressionCodec
                    + "). Compression disabled. Exception follows.", e);
        }
    }

    @Override
    public void afterCreate() throws IOException {
        // Writes the Avro header, including the schema, to out; this must happen before the first
        // append.
        dataFileWriter.create(getSchema(), getOutputStream());
    }

    @Override
    protected OutputStream getOutputStream() {
        return out;
    }

    @Override
    public void flush() throws IOException {
        dataFileWriter.flush();
    }

    /**
     * From AbstractAvroEventSerializer
     */
    @Override
    protected Schema getSchema() {
        return schema;
    }

    private Schema loadFromUrl(String schemaUrl, String hdfsConfig)
            throws IOException {
        Configuration conf = new Configuration();
        conf.addResource(new Path(hdfsConfig));
        Schema.Parser parser = new Schema.Parser();
        if (schemaUrl.toLowerCase(Locale.ENGLISH).startsWith("hdfs://")) {
            // FileSystem.get(conf) returns the default file system named in the loaded
            // configuration, not one taken from schemaUrl.
            FileSystem fs = FileSystem.get(conf);
            FSDataInputStream input = null;
            try {
                input = fs.open(new Path(schemaUrl));
                return parser.parse(input);
            } finally {
                if (input != null) {
                    input.close();
                }
            }
        } else {
            InputStream is = null;
            try {
                is = new URL(schemaUrl).openStream();
                return parser.parse(is);
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }
    }

}
