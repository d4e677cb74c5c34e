package com.dormelor.tempo.communication;

import java.io.Serializable;

/**
 * This class contains the details of the protocol packet.
 *
 */
public class Packet implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * This contains the main command of the packet.
     */
    private COMMAND command;

    public static enum COMMAND {

        MESSAGE,
        FILE_UPLOAD_REQUEST, // used to start the file transfer to the server
        FILE_UPLOAD_RESPONSE, // used to commence file transfer handshake
        NOTIFY_DISCONNECTED, // to notify the server when the agent gets disconnected
        EXECUTE_WORKFLOW, // used to execute a workflow
        EXECUTE_WORKFLOW_FILE, // used to execute a workflow file
        FLOWACTION_STATUS, // used to update the standing of the flowAction
        WORKFLOW_STATUS, // used to update the status of the workflow
        STOP_WORKFLOW, //used to stop the workflow process
        PAUSE_WORKFLOW, // used to pause the workflow proccess
        RESUME_WORKFLOW, // used to resume the paused workflow process
        REQUEST_TOOLTYPE, // used to notify that the Agent needs to have the required toolTypes
        NEW_DEPLOYMENT, // used to notify the Agent that a new deployment is created
        EXECUTE_CASCADED_WORKFLOW, // used to execute a cascaded workflow
        EXECUTE_CASCADED_WORKFLOW_FILE, // used to execute a cascaded workflow file
        CASCADED_WORKFLOW_STATUS, // used to update the status of the cascaded workflow
        STOP_CASCADED_WORKFLOW, // used to stop the cascade workflow process
        PAUSE_CASCADED_WORKFLOW, // used to pause the cascaded workflow process
        RESUME_CASCADED_WORKFLOW, // used to resume the paused cascaded workflow process
        FLOWWORKFLOW_STATUS, // used to update the status of the flowWorkflow
        NEW_CASCADED_DEPLOYMENT, // used to notify the Agent that a new cascaded deployment is created
        EXECUTE_TRIGGER_WORKFLOW, // used to execute a trigger workflow
        TRIGGER_WORKFLOW_STATUS, // used to update the status of the trigger workflow
        TRIGGER_FLOWACTION_STATUS, // used to update the status of the trigger flowAction
        NEW_TRIGGER_DEPLOYMENT, // used to notify the Agent that a new trigger deployment is created
    }
    /**
     * This contains the sender identification details.
     */
    private String sender;
    /**
     * This contains any additional details such as execution command, URIs,
     * etc.
     */
    private String[] content;
    /**
     * This contains the recipient details.
     */
    private String recipient;
    /**
     * The actual object
     */
    private Object object;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * This will contain the command of the packet.
     *
     * @return command.
     */
    public COMMAND getCommand() {
        return command;
    }

    /**
     * This will receive the details of the packet sender.
     *
     * @return String sender details.
     */
    public String getSender() {
        return sender;
    }

    /**
     * This will receive the content of the packet.
     *
     * @return String[] packet content.
     */
    public String[] getContent() {
        return content;
    }

    /**
     * This will contain the recipients details.
     *
     * @return String recipient details.
     */
    public String getRecipient() {
        return recipient;
    }

    /**
     * This will set the command of the packet.
     *
     * @param command this will be set as the command.
     */
    public void setCommand(COMMAND command) {
        this.command = command;
    }

    /**
     * This will set the sender of the packet.
     *
     * @param sender this will be set as the packet sender.
     */
    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * This will set the content of the packet.
     *
     * @param content this will be set as the packet content.
     */
    public void setContent(String[] content) {
        this.content = content;
    }

    /**
     * This will set the recipient of the packet.
     *
     * @param recipient this will be set as the packet recipient.
     */
    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    /**
     * This constructor will create  new Packet object.
     *
     * @param command command of the packet.
     * @param sender sender of the packet.
     * @param content an array of strings consisting of the content of the
     * packet.
     * @param recipient recipient of the packet.
     */
    public Packet(COMMAND command, String sender, String[] content, String recipient) {
        this.command = command;
        this.sender = sender;
        this.content = content;
        this.recipient = recipient;
    }

     @Override
    public String toString() {
        return "Packet{" + "command='" + command + '\'' + ", sender='" + sender + '\'' + ", content='" + java.util.Arrays.toString(content) + '\'' + ", recipient='" + recipient + '\'' + '}';
    }

}
