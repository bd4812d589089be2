package com.quadavel.stubs.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a label printer reached over Wi-Fi: the device that HardwareConnector opens a TCP
 * socket to (the address and port of a saved Wi-Fi record) and writes its print jobs into.
 * It listens on a loopback port, accepts every connection and keeps every byte that arrives, in
 * order, so a run can read what was "printed". It sends nothing back: the connector only reads
 * what happens to be available and parses none of it.
 */
public class NetworkPrinter implements AutoCloseable {

    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final List<Socket> clients = new ArrayList<>();
    private int connections;
    private volatile boolean closed;

    /**
     * Opens the printer on a free loopback port and starts accepting connections.
     */
    public NetworkPrinter() throws IOException {
        this(0);
    }

    /**
     * Opens the printer on the given loopback port (0 picks a free one).
     */
    public NetworkPrinter(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(this::acceptLoop, "printer-accept-" + getPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * The address to store in the printer record, in dotted form.
     */
    public String getHost() {
        return server.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * All bytes received so far over every connection, in arrival order.
     */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    /**
     * Forgets the bytes received so far.
     */
    public synchronized void clear() {
        received.reset();
    }

    /**
     * How many connections the printer has accepted since it was opened.
     */
    public synchronized int connectionCount() {
        return connections;
    }

    /**
     * Waits until at least count bytes have arrived in total, or the timeout passes.
     *
     * @return true when that many bytes arrived in time
     */
    public synchronized boolean waitForBytes(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (received.size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    /**
     * Waits until at least count connections have been accepted, or the timeout passes.
     *
     * @return true when that many connections arrived in time
     */
    public synchronized boolean waitForConnections(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (connections < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    /**
     * Stops listening and closes every open connection.
     */
    @Override
    public void close() throws IOException {
        closed = true;
        server.close();
        synchronized (this) {
            for (Socket client : clients) {
                try {
                    client.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
    }

    private void acceptLoop() {
        while (!closed) {
            Socket client;
            try {
                client = server.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (this) {
                clients.add(client);
                connections++;
                notifyAll();
            }
            Thread reader = new Thread(() -> readLoop(client), "printer-read-" + getPort());
            reader.setDaemon(true);
            reader.start();
        }
    }

    private void readLoop(Socket client) {
        byte[] buffer = new byte[4096];
        try (InputStream in = client.getInputStream()) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                synchronized (this) {
                    received.write(buffer, 0, count);
                    notifyAll();
                }
            }
        } catch (IOException ignored) {
            // The connection was closed by either side.
        } finally {
            synchronized (this) {
                clients.remove(client);
            }
        }
    }
}
