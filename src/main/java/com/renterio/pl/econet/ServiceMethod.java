package com.renterio.pl.econet;

import java.io.Serializable;

/**
 * One request to the remote service: the method path (e.g. "/service/getMobileDevices") and its
 * query, already formatted. Handed to EcosrvService as the "DEV_METHOD" extra.
 */
public class ServiceMethod implements Serializable {

    private String method;
    private String query;

    /**
     * Both strings are kept exactly as given; nothing is encoded or checked here.
     */
    public ServiceMethod(String method, String query) {
        this.method = method;
        this.query = query;
    }

    public String getMethod() {
        return method;
    }

    public String getQuery() {
        return query;
    }
}
