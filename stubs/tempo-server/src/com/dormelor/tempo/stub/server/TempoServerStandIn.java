package com.dormelor.tempo.stub.server;

import com.dormelor.tempo.communication.workstationAgent.Configuration;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.TimeZone;

/**
 * Stand-in for the Tempo server, so the workstation can run without one. It answers the REST calls
 * at restUri and the agent socket at serverHost:serverPort of config.properties in the working
 * directory, and keeps its data in memory (StandInStore). Log in as admin/admin or user/user.
 */
public final class TempoServerStandIn {

    private static HttpServer server;

    private TempoServerStandIn() {
    }

    /** Starts the stand-in and waits until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Tempo server stand-in is running at " + new Configuration("config.properties", null).getRestUri()
                + " (log in as admin/admin or user/user)");
        Thread.currentThread().join();
    }

    /** Starts the REST side and the agent socket side, once. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        Configuration configuration = new Configuration("config.properties", null);
        // Dates travel as local time without a zone, so they are written in the configured one.
        TimeZone.setDefault(TimeZone.getTimeZone(configuration.getTimeZone()));
        URI restUri = URI.create(configuration.getRestUri());
        try {
            server = HttpServer.create(new InetSocketAddress(restUri.getHost(), restUri.getPort()), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext(restUri.getPath(), new StandInRest(restUri.getPath()));
        server.start();
        AgentSocketServer.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
