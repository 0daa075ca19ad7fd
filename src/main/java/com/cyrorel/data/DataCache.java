/*
 * A lazily created singleton that holds session-wide settings and request parameters as public
 * mutable fields, which other code reads and writes directly. getInstance creates the instance on
 * its first call and returns the same object after that. Only the version, callback type, names
 * and importParams have defaults; the other object fields stay null until assigned.
 */
package com.cyrorel.data;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.BillingVersion;

import java.util.Locale;

public class DataCache
{
    private static DataCache instance = null;

    public static final DataCache getInstance()
    {
        if (instance == null)
        {
            instance = new DataCache();
        }
        return instance;
    }

    private DataCache()
    {
    }

    public BillingVersion billingVersion = BillingVersion.SNAIL;
    public BillingLoginCallbackType billingLoginCallbackType = BillingLoginCallbackType.NORMAL;
    public Locale locale;
    
    public HostParams hostParams;
    
    public String gameId;
    public String gameName = "";
    public String serverId;
    public String serverName = "";
    public String gameRoleName = "";
    public String areaId;
    public ImportParams importParams = new ImportParams();
    public ImportParams userCenterParams;
    /**
     * PaymentLogic reads orderResponse from this field, so it must be set before any SDK payment
     * method runs.
     */
    public PaymentParams paymentParams;
    public BlackDialogAccount blackDialogAccount;
    public boolean isSandbox;
    public boolean isTestOnlinePayment;
}
