package com.dormelor.tempo.communication.workstationAgent;

import com.dormelor.tempo.workstation.log.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class is used to upload the file to the server on initiation of a
 * proactive file upload according to the protocol.
 *
 */
public class Uploader implements Runnable {

    /**
     * This will contain the file input stream from which the file data will be
     * read.
     */
    private FileInputStream In;
    /**
     * This will contain the output stream towards which the file data will be
     * written.
     */
    private OutputStream Out;
    /**
     * This will contain the file to be sent to the server.
     */
    private File sourceFile;
    /**
     * This will contain the Agent object.
     */
    private WorkstationAgent workstationAgent;
    /**
     * These create and hold the SSLSocket through which the file data will
     * be transferred.
     */
    SSLSocketFactory sslSocketFactory;
    SSLSocket sslSocket;

    /**
     * This will receive and set the parameters pertaining to the file transfer.
     *
     * @param address file receiving server address.
     * @param port file receiving port.
     * @param sourceFile file to be sent.
     * @param workstationAgent Agent object.
     */
    public Uploader(String address, int port, File sourceFile, WorkstationAgent workstationAgent) {
        try {

            this.sourceFile = sourceFile;
            this.workstationAgent = workstationAgent;
            sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            sslSocket = (SSLSocket) sslSocketFactory.createSocket(InetAddress.getByName(address), port);

            Out = sslSocket.getOutputStream();
            In = new FileInputStream(sourceFile);
        } catch (Exception ex) {
            closeQuietly(In);
            closeQuietly(Out);
            closeQuietly(sslSocket);
            workstationAgent.getLogger().logNow(new Log(Log.Status.FAIL, "Upload", ex.getMessage()) );
        }
    }

    /**
     * This will make the file transfer according to the SSL protocol.
     */
    @Override
    public void run() {
        Log log = null;
        try {
            log = new Log(Log.Status.INPROGRESS, "Upload", sourceFile.getName());
            workstationAgent.getLogger().logNow(log);

            byte[] buffer = new byte[1024];
            int count;

            while ((count = In.read(buffer)) >= 0) {
                Out.write(buffer, 0, count);
            }

            Out.flush();

            if (In != null) {
                In.close();
            }
            if (Out != null) {
                Out.close();
            }
            if (sslSocket != null) {
                sslSocket.close();
            }

            log.status = Log.Status.SUCCESS;
            workstationAgent.getLogger().update();
        } catch (Exception ex) {
            log.status = Log.Status.FAIL;
            log.description += "\n" + ex.getMessage();
            ex.printStackTrace();
            workstationAgent.getLogger().update();
        } finally {
            closeQuietly(In);
            closeQuietly(Out);
            closeQuietly(sslSocket);
        }

    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public String toString() {
        return "Upload{" +
                "SSLSocket=" + sslSocket +
                ", In=" + In +
                ", Out=" + Out +
                ", sourceFile=" + sourceFile +
                ", agent=" + workstationAgent +
                '}';
    }
}
