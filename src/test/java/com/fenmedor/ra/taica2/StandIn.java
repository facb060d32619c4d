package com.fenmedor.ra.taica2;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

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

    /** A client of a loopback server that answers every request with this reply. */
    static RAFacade2 replying(String reply) throws Exception
    {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", x -> {
            x.getRequestBody().readAllBytes();
            byte[] b = reply.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        return new RAFacade2("http://127.0.0.1:" + s.getAddress().getPort() + "/");
    }
}
