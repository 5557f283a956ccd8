/*
 * Derives every feed address from apiServer by concatenation: data and config folders, then the
 * timestamp list and global config files inside the config folder.
 */
package com.soldezo.definition;

public class EnvConstant {
    public static final String appTitle = "ST";

    public static final String apiServer = "http://feed.example/";
    public static final String dataFolder = apiServer + "updates/";
    public static final String cfgFolder = apiServer + "sys_conf/";
    public static final String timeStampList = cfgFolder + "vc_ST.json";
    public static final String globalCfg = cfgFolder + "global_conf.json";
    public static final String subscripeTopic = "android_st";

}
