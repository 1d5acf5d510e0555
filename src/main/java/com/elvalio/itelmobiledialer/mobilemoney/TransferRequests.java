package com.elvalio.itelmobiledialer.mobilemoney;

import java.io.PrintWriter;

/**
 * The requests to the transfer server: one line each, its fields split by tabs, the request's name
 * first and the user's name and password after it. TransferConnectionManager reads the replies.
 */
final class TransferRequests {

    private TransferRequests() {
    }

    static void requestCountries(PrintWriter connection, String userName, String password) {
        send(connection, "COUNTRIES", userName, password);
    }

    static void requestTransactionTypes(PrintWriter connection, String countryId, String userName, String password) {
        send(connection, "TYPES", userName, password, countryId);
    }

    static void requestCost(PrintWriter connection, TransferDetails details, String userName, String password) {
        send(connection, "COST", userName, password, details.countryId, details.transactionType, details.accountType,
                details.amount);
    }

    /** The server takes the transfer when the password is the user's. */
    static void requestTransfer(PrintWriter connection, TransferDetails details, String userName, String password) {
        send(connection, "TRANSFER", userName, password, details.countryId, details.transactionType,
                details.accountType, details.transactionNumber, details.amount, details.notificationNumber);
    }

    static void requestReport(PrintWriter connection, String userName, String password) {
        send(connection, "REPORT", userName, password);
    }

    static void requestFilteredReport(PrintWriter connection, String[] transactionIds, String userName, String password) {
        send(connection, "STATUS", userName, password, join(transactionIds));
    }

    static void requestCancel(PrintWriter connection, String[] transactionIds, String userName, String password) {
        send(connection, "CANCEL", userName, password, join(transactionIds));
    }

    private static String join(String[] transactionIds) {
        return android.text.TextUtils.join("\t", transactionIds);
    }

    private static void send(PrintWriter connection, String... fields) {
        connection.println(android.text.TextUtils.join("\t", fields));
    }
}
