package com.fenmedor.ra.taica2;

import raservlet.RAServer;

/**
 * The RA stand-in started once in-process for the tests, on a free loopback port.
 */
final class StandIn
{
    /** The administrator's key1 in stubs/raservlet/raservlet.properties. */
    static final String ADMIN_KEY1 = "ADMINKEY1";

    private static RAServer server;

    static synchronized RAServer server() throws Exception
    {
        if (server == null)
            server = new RAServer("stubs/raservlet/raservlet.properties").listen(0);
        return server;
    }

    static String url() throws Exception
    {
        return "http://127.0.0.1:" + server().port() + "/";
    }

    static RAFacade2 ra() throws Exception
    {
        return new RAFacade2(url());
    }
}
