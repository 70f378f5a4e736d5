/*
 * Serves a Logo interpreter over TCP. main builds a file URL for the working directory and starts
 * a server on port 6666 in its own thread. run loops forever: it accepts a client, wraps the
 * socket's streams, and pairs a PromptedListener with a fresh UberContext and root Context that
 * write to that socket. It then prints a greeting and starts the listener on another thread. The
 * constructor must have opened the ServerSocket before run is used, since run calls accept on it.
 */
package yoyo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

public class TCPServer implements Runnable {
    int port;
    ServerSocket listener;
    /**
     * Static, so it is shared by every TCPServer and overwritten by each construction; run reads
     * it for every new session's contexts.
     */
    static URL base;

    public TCPServer(int port, URL base) {
        this.port = port;
        this.base = base;
        try {
            // Binding happens in the constructor, so a port already in use is reported before any
            // thread is started.
            listener = new ServerSocket(port);
        } catch (IOException e) {
            LogoError.error("Error opening socket on port: " + port);
        }
    }
    public static void main(String[] args) {
        // set up TCP Logo server on port 6666
        URL base = null;
        // The trailing slash makes the URL name a directory, so relative names resolve inside the
        // working directory.
        try { base = new URL("file", "", System.getProperty("user.dir") + "/"); }
        catch (MalformedURLException e) { System.out.println(e); }
        TCPServer tcps = null;
        try {
            tcps = new TCPServer(6666,base);
            // run never returns, so the accept loop needs this separate thread.
            new Thread(tcps).start();
        } catch (LogoError e) {
            System.out.println(e.getMessage());
            System.out.print("Shutting down server...");
            System.out.println("done.");
        }
    }
    // sets up a listener
    public void run() {
        while (true) {
            // wait for a connection
            Socket opensocket = null;
            try {
                // Blocks until a client connects.
                opensocket = listener.accept();
            }
            catch (IOException e) {
                LogoError.error("Error accepting connection on port: " + port);
            }
            // once accepted
            System.out.println("Connection made from: " + opensocket.getInetAddress());
            // get streams from that now open connection
            BufferedReader in = null;
            TCPPrintWriter out = null;
            try {
                in = new BufferedReader(new InputStreamReader(opensocket.getInputStream()));
                out = new TCPPrintWriter(opensocket.getOutputStream(), true);
            }
            catch (IOException e) {
                // Closes whichever stream was already opened before reporting the failure.
                try { if (in != null) in.close(); } catch (IOException f) { }
                if (out != null) out.close();
                LogoError.error("Couldn't open input or output stream");
            }
            // start a thread to run a promptedListener with the aforementioned streams
            PromptedListener pl = new PromptedListener(in,out);
            // add a new UberContext & first Context
            UberContext ub = new UberContext(base);
            // A null parent and the socket's writer give each connection its own root context
            // whose output goes back to that client.
            Context c = new Context(null, base, out, pl, ub);
            // Listener and context refer to each other, so both links are set before printHello
            // and the thread start.
            pl.ub = ub;
            pl.c = c;
            // print out the hello message before we begin
            pl.printHello();
            // go!
            try {
                // Each session runs on its own thread so the loop can return to accept at once.
                new Thread(pl).start();
            }
            catch (LogoError e) {
                System.out.println(e.toString());
                System.out.print("Shutting down server...");
                try { in.close(); } catch (IOException f) {}
                out.close();
                System.out.println("done.");
            }
        } // while true loop

    } // end run
}
