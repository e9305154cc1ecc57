/*
 * Checks the agent configuration end to end. A well-formed JSON line must come out with its
 * extracted headers, a placeholder for the absent device, and a valid verdict. A non-JSON line
 * must be marked invalid.
 */
package com.telvator.biginsights;

import com.google.common.base.Charsets;

import java.io.File;
import java.util.Map;

import org.apache.flume.Channel;
import org.apache.flume.Transaction;
import org.apache.flume.channel.ChannelProcessor;
import org.apache.flume.event.EventBuilder;
import org.apache.flume.node.MaterializedConfiguration;
import org.apache.flume.node.PropertiesFileConfigurationProvider;
import org.junit.Assert;
import org.junit.Test;

/**
 * Loads conf/flume.conf as the agent does, and passes lines through its source's interceptor chain
 * into its channel.
 */
public class TestFlumeConf {

    @Test
    public void testAgentInterceptorChain() throws Exception {
        // "agent" has to match the agent name that prefixes the properties in flume.conf, or no
        // components are found.
        MaterializedConfiguration conf =
                new PropertiesFileConfigurationProvider("agent", new File("conf/flume.conf")).getConfiguration();
        Channel channel = conf.getChannels().get("mem");
        ChannelProcessor processor = conf.getSourceRunners().get("spool").getSource().getChannelProcessor();
        // The event has no device key, so the device header should receive its placeholder, while
        // raveid still makes it valid.
        processor.processEvent(EventBuilder.withBody(
                "{env : \"prod\", game : \"golf\", evtt : \"purchase\", tss : 1440455707, rid : \"abc123\"}",
                Charsets.UTF_8));
        // Nothing can be extracted from this body, so every required header ends up as a
        // placeholder.
        processor.processEvent(EventBuilder.withBody("not json", Charsets.UTF_8));

        Transaction transaction = channel.getTransaction();
        transaction.begin();
        // The channel is read in the order the events were processed, so the first take is the
        // good event.
        Map<String, String> good = channel.take().getHeaders();
        Map<String, String> bad = channel.take().getHeaders();
        transaction.commit();
        transaction.close();

        // The expected value is tss in seconds times 1000: 1440455707 becomes 1440455707000.
        Assert.assertEquals("1440455707000", good.get("timestamp"));
        Assert.assertEquals("golf", good.get("gamename"));
        Assert.assertEquals("prod", good.get("environment"));
        Assert.assertEquals("purchase", good.get("eventtype"));
        Assert.assertEquals("abc123", good.get("raveid"));
        Assert.assertEquals("missing-device", good.get("device"));
        Assert.assertEquals("valid", good.get("invalidgtevent"));
        Assert.assertEquals("invalid", bad.get("invalidgtevent"));
    }
}
