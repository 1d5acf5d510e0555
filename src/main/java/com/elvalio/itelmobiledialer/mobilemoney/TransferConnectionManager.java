package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The connection to the transfer server, whose host and port are settings in the app's resources.
 * Its reader turns the server's replies into the broadcasts the pages register for and keeps the
 * transfer log in ContactStore.
 */
public final class TransferConnectionManager implements Runnable {

    /** The user's credentials, as the dialer keeps them. */
    public static String userName = "";
    public static String password = "";

    /** The dialog of the running connect or report request; the reader closes it when the reply comes. */
    public static ProgressDialog progressDialog;

    private static TransferConnectionManager instance;

    public static synchronized TransferConnectionManager getInstance(Context context) {
        if (instance == null)
            instance = new TransferConnectionManager(context.getApplicationContext());
        SharedPreferences prefs = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        userName = prefs.getString("username", "");
        password = prefs.getString("password", "");
        progressDialog = new ProgressDialog(context);
        return instance;
    }

    private TransferConnectionManager(Context context) {
        this.context = context;
    }

    public synchronized void connect() {
        try {
            Socket newSocket = new Socket();
            newSocket.connect(new InetSocketAddress(context.getString(R.string.money_transfer_host),
                    context.getResources().getInteger(R.integer.money_transfer_port)), 5000);
            socket = newSocket;
            connection = new PrintWriter(socket.getOutputStream(), true);
            new Thread(this, "TransferReplyReader").start();
        } catch (IOException e) {
            socket = null;
        }
    }

    public synchronized boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    public synchronized PrintWriter getConnection() {
        return connection;
    }

    public synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
            socket = null;
        }
    }

    /** Reads the server's replies until the connection closes. */
    @Override
    public void run() {
        Socket readSocket = socket;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(readSocket.getInputStream(), "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                handleReply(line);
        } catch (IOException e) {
            // the connection is gone
        }
        synchronized (this) {
            if (socket == readSocket)
                disconnect();
        }
    }

    /**
     * One reply: COUNTRIES (id, name)..., TYPES (type, account types joined by commas)..., COST cost,
     * TRANSFER and REPORT (transaction id, number, amount, status, date)..., or ERROR request message.
     */
    void handleReply(String line) {
        String[] fields = line.split("\t", -1);
        String reply = fields[0];
        if (reply.equals("COUNTRIES")) {
            int[] ids = new int[(fields.length - 1) / 2];
            String[] names = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = Integer.parseInt(fields[1 + 2 * i]);
                names[i] = fields[2 + 2 * i];
            }
            context.sendBroadcast(new Intent("counrty_list_action").putExtra("ids", ids).putExtra("names", names));
        } else if (reply.equals("TYPES")) {
            String[] types = new String[(fields.length - 1) / 2];
            String[] accounts = new String[types.length];
            for (int i = 0; i < types.length; i++) {
                types[i] = fields[1 + 2 * i];
                accounts[i] = fields[2 + 2 * i];
            }
            context.sendBroadcast(new Intent("bank_list_action").putExtra("types", types).putExtra("accounts", accounts));
        } else if (reply.equals("COST")) {
            context.sendBroadcast(new Intent("amount_action").putExtra("cost", fields[1]));
        } else if (reply.equals("TRANSFER") || reply.equals("REPORT")) {
            ContactStore store = ContactStore.getInstance(context);
            for (int i = 1; i + 4 < fields.length; i += 5)
                store.putTransfer(Long.parseLong(fields[i]), fields[i + 1], fields[i + 2], Integer.parseInt(fields[i + 3]),
                        Long.parseLong(fields[i + 4]));
            if (reply.equals("TRANSFER"))
                context.sendBroadcast(new Intent("money_transfer_action").putExtra("transactionid", fields[1]));
            else
                progressDialog.dismiss();
        } else if (reply.equals("ERROR")) {
            String request = fields[1];
            String action = request.equals("COUNTRIES") ? "counrty_list_action" : request.equals("TYPES")
                    ? "bank_list_action" : request.equals("COST") ? "amount_action" : request.equals("TRANSFER")
                    ? "money_transfer_action" : null;
            // A report request's error only closes its dialog.
            if (action == null)
                progressDialog.dismiss();
            else
                context.sendBroadcast(new Intent(action).putExtra("error", fields[2]));
        }
    }

    private final Context context;
    private Socket socket;
    private PrintWriter connection;
}
