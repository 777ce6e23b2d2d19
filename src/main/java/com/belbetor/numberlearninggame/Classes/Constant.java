/*
 * The market name that is sent as the "market" analytics user property.
 */
package com.belbetor.numberlearninggame.Classes;

public class Constant {
    public final static String MARKET_TYPE= "GooglePlay";
}
