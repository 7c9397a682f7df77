// Stand-in for the maker's common library settings (com.cysano.common), which is not served.
package com.cysano.common;

public class CommonConfig {
    public static final CommonConfig sharedCommonConfig = new CommonConfig();

    public String feedbackEmailAddress;
}
