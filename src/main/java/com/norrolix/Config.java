/*
 * Static table from in-game event names to Adjust event tokens, filled once in the static
 * initializer and passed by BaseMain to the Adjust tracking provider.
 */
package com.norrolix;

import java.util.HashMap;
import java.util.Map;

//Analytics Token
public class Config {

    /**
     * final fixes only the reference; entries of this HashMap can still be changed.
     */
    public static final Map<String, String> adjustEventTokens ;


    static {
        adjustEventTokens = new HashMap<String, String>();

        adjustEventTokens.put("social_login",
                "ADJUST_EVENT_TOKEN_SOCIAL_LOGIN");

        adjustEventTokens.put("Purchase", "ADJUST_EVENT_TOKEN_PURCHASE");

        adjustEventTokens.put("level5_achieved",
                "ADJUST_EVENT_TOKEN_LEVEL5");

        adjustEventTokens.put("level10_achieved",
                "ADJUST_EVENT_TOKEN_LEVEL10");

        adjustEventTokens.put("level15_achieved",
                "ADJUST_EVENT_TOKEN_LEVEL15");

        adjustEventTokens.put("level20_achieved",
                "ADJUST_EVENT_TOKEN_LEVEL20");
    }
}
