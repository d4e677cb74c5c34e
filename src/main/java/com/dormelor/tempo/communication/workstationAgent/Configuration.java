package com.dormelor.tempo.communication.workstationAgent;

import com.dormelor.tempo.workstation.log.Log;
import com.dormelor.tempo.workstation.log.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Configuration {

    /**
     * This contains the Server host IP of the Server.
     */
    private String serverHostIP;

    public String getServerHostIP() {
        return serverHostIP;
    }

    /**
     * This contains the port of the Server.
     */
    private int serverPort;

    public int getServerPort() {
        return serverPort;
    }

    /**
     * This contains the trustStore location.
     */
    private String trustStoreLocation;

    public String getTrustStoreLocation() {
        return trustStoreLocation;
    }

    /**
     * This contains the trustStore file name.
     */
    private String trustStoreFileName;

    public String getTrustStoreFileName() {
        return trustStoreFileName;
    }

    /**
     * This contains the trustStore password.
     */
    private String trustStorePassword;

    public String getTrustStorePassword() {
        return trustStorePassword;
    }
    /**
     * The directory where the files should be downloaded
     */
    private String filesDownloadDirectory;

    public String getFilesDownloadDirectory() {
        return filesDownloadDirectory;
    }
    /**
     * The REST api URL
     */
    private String restUri;

    public String getRestUri() {
        return restUri;
    }
    /**
     * This contains the time zone of the agent registered.
     */
    private String timeZone;

    public String getTimeZone() {
        return timeZone;
    }

    public String getHost() {
        return host;
    }

    public String getDn() {
        return dn;
    }

    public String getDomain() {
        return domain;
    }
    private String host;
    private String dn;
    private String domain;
    private String displayCascadedWorkflows;
    
    public String getDisplayCascadedWorkflows() {
        return displayCascadedWorkflows;
    }

    public String getTitle() {
        return title;
    }
    private String title;


    /**
     * This contains the path of the configuration file.
     */
    private String configFile;
    /**
     * This will contain the Logger object.
     */
    private Logger logger;

    /**
     * This will initialize the parameters and load the values from the
     * configuration file.
     *
     * @param configFile configuration file path.
     * @param logger logger of the Agent.
     */
    public Configuration(String configFile, Logger logger) {
        this.configFile = configFile;
        this.logger = logger;
        loadConfigDetails();
    }

    /**
     * This will read the configuration from the configuration file and set the
     * parameters.
     */
    public void loadConfigDetails() {

        Properties prop = new Properties();
        InputStream input = null;

        try {
            input = new FileInputStream(configFile);
            prop.load(input);

            this.serverHostIP = prop.getProperty("serverHost");
            this.serverPort = Integer.parseInt(prop.getProperty("serverPort"));
            this.trustStoreLocation = prop.getProperty("trustStoreLocation");
            this.trustStoreFileName = prop.getProperty("trustStoreFileName");
            this.trustStorePassword = prop.getProperty("trustStorePassword");
            this.filesDownloadDirectory = prop.getProperty("filesDownloadDirectory");
            this.displayCascadedWorkflows = prop.getProperty("displayCascadedWorkflows");
            this.restUri = prop.getProperty("restUri");
            this.timeZone = prop.getProperty("timeZone");
            this.domain = prop.getProperty("domain");
            this.host = prop.getProperty("host");
            this.dn = prop.getProperty("dn");
            this.title = prop.getProperty("title");

        } catch (FileNotFoundException fe) {
            if (logger != null) {
                logger.logNow(new Log(Log.Status.FAIL, "Load Config", "config file not found."));
            } else {
                System.err.println("Load Config : config file not found.");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
