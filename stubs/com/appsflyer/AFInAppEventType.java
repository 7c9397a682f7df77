// Analytics stand-in for the AppsFlyer SDK's event names, which are not served.
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
