package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The transfer being prepared, as the input page took it and the confirmation page shows it.
 */
public final class TransferDetails {

    public String countryId = "";
    public String countryName = "";
    public String transactionType = "";
    public String accountType = "";
    public String transactionNumber = "";
    public String amount = "";
    public String notificationNumber = "";
}
