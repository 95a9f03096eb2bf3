package com.prisalor.consent;

/**
 * One consent item of the server's list.
 */
public class Consent {
    public int id;
    public String type;
    public String text;
    public String url;
    public boolean agreed;
}
