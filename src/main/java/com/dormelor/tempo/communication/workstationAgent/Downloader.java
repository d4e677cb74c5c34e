package com.dormelor.tempo.communication.workstationAgent;

import com.dormelor.tempo.workstation.log.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class is used to download a file to the Agent's machine. This will
 * create a SSLSocket and download the file according to the SSL protocol
 * meanwhile logging the status and progress of the downloads.
 *
 */
public class Downloader implements Runnable {

    /**
     * This will contain the SSLSocket corresponding to which the file will be
     * downloaded.
     */
    private SSLSocket sslSocket;
    /**
     * This contains the SSLSocktFactory from which the proper secure sockets
     * are established.
     */
    private SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
    /**
     * This will contain the filename of the downloaded file to be saved.
     */
    private String fileName;
    /**
     * This will contain the Agent object.
     */
    private WorkstationAgent workstationAgent;

    /**
     * This will initialize the file downloader so that the file is downloaded
     * from the target file location.
     *
     * @param address the address of the downloader.
     * @param port the port pertaining to serve the download.
     * @param fileName the filename of the downloaded file.
     * @param workstationAgent Agent object.
     * @throws IOException if the socket cannot be created.
     */
    public Downloader(String address, int port, String fileName, WorkstationAgent workstationAgent) throws IOException {
        this.sslSocket = (SSLSocket) sslSocketFactory.createSocket(InetAddress.getByName(address), port);
        this.fileName = fileName;
        this.workstationAgent = workstationAgent;
    }

    /**
     * This will make the file download proper according to the SSL protocol.
     */
    @Override
    public void run() {
        InputStream fileIn;
        BufferedOutputStream fileBuffer;
        byte[] data = new byte[2048];
        int count;
        FileOutputStream fileOut = null;

        File outFile = new File(fileName);  //absolute or relative path
        try {
            outFile.getParentFile().mkdirs();
            try {
                fileOut = new FileOutputStream(outFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException npe) {
            new File(workstationAgent.getConfiguration().getFilesDownloadDirectory()).mkdirs();
            try {
                fileOut = new FileOutputStream(workstationAgent.getConfiguration().getFilesDownloadDirectory() + "/" + fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }

        if (fileOut == null) {
            try {
                sslSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        int sum = 0;
        Log log = null;
        try {
            log = new Log(Log.Status.INPROGRESS, "File Download", fileName);
            workstationAgent.getLogger().logNow(log);

            fileIn = sslSocket.getInputStream();
            fileBuffer = new BufferedOutputStream(fileOut);

            while ((count = fileIn.read(data)) > 0) {
                sum += count;
                fileBuffer.write(data, 0, count);
                fileBuffer.flush();
            }

            fileBuffer.close();
            fileIn.close();
            log.status = Log.Status.SUCCESS;
            workstationAgent.getLogger().update();
        } catch (IOException e) {
            e.printStackTrace();
            log.status = Log.Status.FAIL;
            log.description += "\nError :" + e.getMessage();
            workstationAgent.getLogger().update();
        } finally {
            try {
                fileOut.close();
                sslSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
