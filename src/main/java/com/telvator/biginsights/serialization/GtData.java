package com.telvator.biginsights.serialization;

/**
 * The data element of an event, kept as its raw JSON text. It is a CharSequence so that
 * ReflectDatumWriter writes it under the schema's string type as that text.
 */
public class GtData implements CharSequence {
    private String dataStr = "";

    public GtData() { }

    public String getDataStr() {
        return dataStr;
    }

    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
    }

    @Override
    public int length() {
        return dataStr.length();
    }

    @Override
    public char charAt(int index) {
        return dataStr.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return dataStr.subSequence(start, end);
    }

    @Override
    public String toString() {
        return dataStr;
    }
}
