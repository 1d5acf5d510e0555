/*
 * The constructor starts a daemon accept loop, which gives each client its own daemon thread; that
 * thread answers every line it reads with one line from answer. Because answer and the setup
 * methods are synchronized, all these threads share the maps under one lock. Every request first
 * checks the user name and password. A reply begins with the request name, or reads ERROR, the
 * request and a message, and STATUS and CANCEL replies are relabelled REPORT. Transfer ids count
 * up from 1000, and each new transfer starts as PENDING.
 */
package com.elvalio.stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the money transfer server, which is outside this code base. A TCP server on
 * 127.0.0.1 that answers the tab-separated request lines of mobilemoney.TransferRequests. It keeps
 * countries with their transaction and account types, user accounts and transfers; it computes a
 * transfer's cost from its amount, takes a transfer only with the user's password, reports transfers
 * and cancels pending ones. setStatus plays the payment network settling a transfer.
 */
public final class MoneyTransferServer implements Runnable, Closeable {

    public static final int FAILURE = 0;
    public static final int SUCCESS = 1;
    public static final int PENDING = 2;

    public MoneyTransferServer(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread thread = new Thread(this, "MoneyTransferServer");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void addCountry(int id, String name) {
        countries.put(id, name);
        types.put(id, new LinkedHashMap<String, String>());
    }

    public synchronized void addTransactionType(int countryId, String type, String... accountTypes) {
        types.get(countryId).put(type, String.join(",", accountTypes));
    }

    public synchronized void addAccount(String userName, String password) {
        accounts.put(userName, password);
    }

    /** The transfer's result, as the payment network reports it. */
    public synchronized void setStatus(long transactionId, int status) {
        transfers.get(transactionId)[3] = String.valueOf(status);
    }

    /** The transfer's fields: user, number, amount, status, date, country, type, account, notification number. */
    public synchronized String[] getTransfer(long transactionId) {
        return transfers.get(transactionId).clone();
    }

    /** 1.5% of the amount, at least 0.50. */
    static String cost(double amount) {
        return String.format(Locale.US, "%.2f", Math.max(0.5, amount * 0.015));
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "MoneyTransferClient");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            PrintWriter out = new PrintWriter(client.getOutputStream(), true);
            for (String line = in.readLine(); line != null; line = in.readLine())
                out.println(answer(line));
            client.close();
        } catch (IOException e) {
            // the client left
        }
    }

    /** One request line's reply line. */
    public synchronized String answer(String line) {
        String[] f = line.split("\t", -1);
        String request = f[0];
        if (f.length < 3 || !accounts.containsKey(f[1]))
            return error(request, "Unknown user");
        if (!accounts.get(f[1]).equals(f[2]))
            return error(request, request.equals("TRANSFER") ? "Wrong password" : "Authentication failed");
        String user = f[1];
        StringBuilder reply = new StringBuilder(request);
        if (request.equals("COUNTRIES")) {
            for (Map.Entry<Integer, String> country : countries.entrySet())
                reply.append('\t').append(country.getKey()).append('\t').append(country.getValue());
        } else if (request.equals("TYPES")) {
            Map<String, String> countryTypes = f.length > 3 ? types.get(parseInt(f[3])) : null;
            if (countryTypes == null)
                return error(request, "Unknown country");
            for (Map.Entry<String, String> type : countryTypes.entrySet())
                reply.append('\t').append(type.getKey()).append('\t').append(type.getValue());
        } else if (request.equals("COST") || request.equals("TRANSFER")) {
            int amountField = request.equals("COST") ? 6 : 7;
            if (f.length <= amountField || !isService(f[3], f[4], f[5]))
                return error(request, "Unknown service");
            double amount = parseAmount(f[amountField]);
            if (!(amount > 0))
                return error(request, "Invalid amount");
            if (request.equals("COST"))
                return reply.append('\t').append(cost(amount)).toString();
            if (f.length < 9 || f[6].isEmpty())
                return error(request, "Missing number");
            long id = nextId++;
            transfers.put(id, new String[] { user, f[6], f[7], String.valueOf(PENDING),
                    String.valueOf(System.currentTimeMillis()), f[3], f[4], f[5], f[8] });
            appendRow(reply, id);
        } else if (request.equals("REPORT") || request.equals("STATUS") || request.equals("CANCEL")) {
            List<String> ids = Arrays.asList(f).subList(3, f.length);
            for (Map.Entry<Long, String[]> transfer : transfers.entrySet()) {
                String[] t = transfer.getValue();
                if (!t[0].equals(user) || (!request.equals("REPORT") && !ids.contains(String.valueOf(transfer.getKey()))))
                    continue;
                if (request.equals("CANCEL") && t[3].equals(String.valueOf(PENDING)))
                    t[3] = String.valueOf(FAILURE);
                appendRow(reply, transfer.getKey());
            }
            reply.replace(0, request.length(), "REPORT");
        } else {
            return error(request, "Unknown request");
        }
        return reply.toString();
    }

    private boolean isService(String countryId, String type, String account) {
        Map<String, String> countryTypes = types.get(parseInt(countryId));
        return countryTypes != null && countryTypes.containsKey(type)
                && Arrays.asList(countryTypes.get(type).split(",")).contains(account);
    }

    private void appendRow(StringBuilder reply, long id) {
        String[] t = transfers.get(id);
        reply.append('\t').append(id).append('\t').append(t[1]).append('\t').append(t[2]).append('\t').append(t[3])
                .append('\t').append(t[4]);
    }

    private static String error(String request, String message) {
        return "ERROR\t" + request + "\t" + message;
    }

    private static Integer parseInt(String value) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double parseAmount(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private final ServerSocket server;
    private final Map<Integer, String> countries = new LinkedHashMap<Integer, String>();
    private final Map<Integer, Map<String, String>> types = new HashMap<Integer, Map<String, String>>();
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Map<Long, String[]> transfers = new LinkedHashMap<Long, String[]>();
    private long nextId = 1000;
}
