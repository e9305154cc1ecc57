/*
 * Plain bean that Gson fills by matching field names to JSON keys in the event body.
 * ReflectDatumWriter then writes it, matching the same field names to the Avro schema, so renaming
 * a field changes both the JSON input and the stored record. convert overwrites headers and tsl
 * after parsing, so body values for those keys are replaced.
 */
package com.telvator.biginsights.serialization;

import org.apache.log4j.Logger;

public class GtEvent{
    private String evtt;
    private long tss;
    private long tsc;
    /**
     * Local serialization time in seconds, set by convert from System.currentTimeMillis() / 1000.
     */
    private long tsl;
    private int tzo;
    private String bfg;
    private String rid;
    private long chid;
    private String plt;
    private String ver;
    private String bld;
    private String snid;
    private String psnid;
    private int snn;
    /**
     * Starts non-null, and convert replaces an explicit null, so a record written through convert
     * always carries a GtData.
     */
    private GtData data = new GtData();
    private String ip;
    /**
     * A JSON object string of the Flume event headers, produced by Gson in convert.
     */
    private String headers;
    private static final Logger logger = Logger
            .getLogger(GtEvent.class);

    /**
     * With a no-argument constructor present, Gson uses it, so the field initializers run and data
     * starts non-null before the body's fields are applied.
     */
    public GtEvent() { }
    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public String getSnid() {
        return snid;
    }

    public void setSnid(String snid) {
        this.snid = snid;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public GtData getData() {
        return data;
    }

    public void setData(GtData data) {
        this.data = data;
    }

    public String getEvtt() {
        return evtt;
    }

    public void setEvtt(String evtt) {
        this.evtt = evtt;
    }

    public long getTss() {
        return tss;
    }

    public void setTss(long tss) {
        this.tss = tss;
    }

    public long getTsc() {
        return tsc;
    }

    public void setTsc(long tsc) {
        this.tsc = tsc;
    }

    public int getTzo() {
        return tzo;
    }

    public void setTzo(int tzo) {
        this.tzo = tzo;
    }

    public String getBfg() {
        return bfg;
    }

    public void setBfg(String bfg) {
        this.bfg = bfg;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public long getChid() {
        return chid;
    }

    public void setChid(Long chid) {
        this.chid = chid;
    }


    public String getPlt() {
        return plt;
    }

    public void setPlt(String plt) {
        this.plt = plt;
    }


    public String getBld() {
        return bld;
    }

    public void setBld(String bld) {
        this.bld = bld;
    }

    public String getPsnid() {
        return psnid;
    }

    public void setPsnid(String psnid) {
        this.psnid = psnid;
    }


    public int getSnn() {
        return snn;
    }

    public void setSnn(int snn) {
        this.snn = snn;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getTsl() {
        return tsl;
    }

    public void setTsl(long tsl) {
        this.tsl = tsl;
    }

}
