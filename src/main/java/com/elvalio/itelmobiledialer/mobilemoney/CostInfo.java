package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The cost the server asks for the transfer being prepared.
 */
public final class CostInfo {

    public String cost = "";
}
