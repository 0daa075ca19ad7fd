/*
 * A plain holder of host strings, one for each service area; every field starts null.
 */
package com.cyrorel.data;

public class HostParams {
    public String hostSecurity;
    public String hostBusiness;
    public String hostPlatform;
    public String hostImprest;
    public String hostAbroad;
    public String hostAbroadLog;
    public String hostRegister;
}
