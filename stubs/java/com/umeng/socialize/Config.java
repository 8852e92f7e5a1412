// Stand-in for the Umeng share SDK's Config (com.umeng.socialize): the title of the system
// chooser for "more".
package com.umeng.socialize;

public class Config {
    public static String MORE_TITLE = "\u66f4\u591a";
}
