/*
 * Builds one shared Jersey client for the Tempo server the first time any instance is created, and
 * hands out web resources on it. The constructor reads config.properties under a lock on the
 * class, so concurrent first calls still create the client once; later instances reuse the static
 * client and restUri. getWebResource then appends a path to restUri for each request.
 */
package com.dormelor.tempo.engine.service;

import com.dormelor.tempo.communication.workstationAgent.Configuration;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * The REST resources of the Tempo server, all under the configured restUri. Replies are read as
 * JSON in the form the services' Gson writes: unknown keys ignored, dates as yyyy-MM-dd'T'HH:mm:ss
 * in the configured time zone.
 */
public class TempoWorkstationService {

    private static Client client;
    private static String restUri;

    public TempoWorkstationService() {
        synchronized (TempoWorkstationService.class) {
            if (client == null) {
                Configuration configuration = new Configuration("config.properties", null);
                restUri = configuration.getRestUri();
                // No zone in the pattern, so the time zone set below decides the instant: a time
                // part of 08:30:00 read with a zone of UTC+2 becomes 06:30 UTC.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                dateFormat.setTimeZone(TimeZone.getTimeZone(configuration.getTimeZone()));
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                // Jackson then fills collection fields only through their setters, not by adding
                // into the set a getter returns.
                mapper.configure(DeserializationConfig.Feature.USE_GETTERS_AS_SETTERS, false);
                mapper.setDateFormat(dateFormat);
                ClientConfig clientConfig = new DefaultClientConfig();
                clientConfig.getSingletons().add(new JacksonJsonProvider(mapper));
                client = Client.create(clientConfig);
            }
        }
    }

    public WebResource getWebResource(String path) {
        return client.resource(restUri).path(path);
    }
}
