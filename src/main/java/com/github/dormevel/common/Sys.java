package com.github.dormevel.common;

import java.util.Properties;

/**
 * Runtime switches. Keys not set here fall back to the JVM's system properties, so
 * -Dkey=value works as well as Sys.conf.setProperty(key, value).
 */
public class Sys {

    public static final Properties conf = new Properties(System.getProperties());
}
