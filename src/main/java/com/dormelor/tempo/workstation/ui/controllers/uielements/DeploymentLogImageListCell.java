/*
 * Renders one deployment log as a list row: a status icon spanning two rows beside the workflow
 * and environment names, then the start time and elapsed time below them. Each updateItem call
 * updates four reused labels, creates a new grid and status image, and attaches a new tooltip to
 * each label. The elapsed time is end minus start in milliseconds. getTimeDurationIntArr splits it
 * into days, hours, minutes and seconds, which the two string builders format as a compact clock
 * and as a long worded form.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements;

import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

public class DeploymentLogImageListCell extends ListCell<DeploymentLog> {

    private Label lblWorkflowName;
    private Label lblEnvironmentName;
    private Label lblStartTime;
    private Label lblDuration;
    private ImageView statusImage;
    private Tooltip tooltip;
    private GridPane gridPane;

    /**
     * Set by the constructor, then replaced by the item of every updateItem call, so it holds the
     * item last rendered, or null.
     */
    DeploymentLog deploymentObject;

    public DeploymentLogImageListCell(DeploymentLog dpObject) {
        this.deploymentObject = dpObject;
    }

    @Override
    protected void updateItem(DeploymentLog dpObject, boolean empty) {
        super.updateItem(dpObject, empty);

        deploymentObject = dpObject;
        // A null item clears the cell; the empty flag is not consulted.
        if (dpObject == null) {
            setText(null);
            setGraphic(null);
        } else {

            Date startTime = deploymentObject.getStartTime();
            Date endTime = deploymentObject.getEndTime();

            String durationFullStr = "";
            String durationHalfStr = "";
            /*
             * Calculate the duration of the process
             */
            if (startTime != null && endTime != null) {

                long diffInSeconds = 0, diffInMinutes = 0, diffInHours = 0, diffInDays = 0;

                // Milliseconds from start to end.
                long duration = deploymentObject.getEndTime().getTime() - deploymentObject.getStartTime().getTime();
                long timeArr[] = getTimeDurationIntArr(duration);
                durationFullStr = getTimeDurationFullString(timeArr);
                durationHalfStr = getTimeDurationHalfString(timeArr);
            }
            // Labels are created on first use and afterwards only get new text, so a cell keeps
            // the same four label objects across rows.
            if (lblDuration == null) {
                lblDuration = new Label(durationHalfStr);
            } else {
                lblDuration.setText(durationHalfStr);
            }
            setLabelMaxSizes(lblDuration);
            setNewToolTip(lblDuration, "Duration: " + durationFullStr);

            String startTimeStr = "";
            if (startTime != null) {
                // Twelve-hour clock with an AM/PM marker, in the default time zone and locale; a
                // new formatter is made on each call.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy 'at' hh:mm:ss a");
                startTimeStr = dateFormat.format(startTime);
            }
            if (lblStartTime == null) {
                lblStartTime = new Label(startTimeStr);
            } else {
                lblStartTime.setText(startTimeStr);
            }
            setLabelMaxSizes(lblStartTime);
            setNewToolTip(lblStartTime, "Start Time");

            String envName = new Environment().getEnvNameByDeployment(deploymentObject.getWorkFlow().getProject(), deploymentObject.getEnvironment());
            if (lblEnvironmentName == null) {
                lblEnvironmentName = new Label(envName);
            } else {
                lblEnvironmentName.setText(envName);
            }
            lblEnvironmentName.setStyle("-fx-font-weight: bold");
            setLabelMaxSizes(lblEnvironmentName);
            setNewToolTip(lblEnvironmentName, "Environment");

            String workflowName = deploymentObject.getWorkFlow().getName();
            if (lblWorkflowName == null) {
                lblWorkflowName = new Label(workflowName);
            } else {
                lblWorkflowName.setText(workflowName);
            }
            lblWorkflowName.setStyle("-fx-font-weight: bold");
            setLabelMaxSizes(lblWorkflowName);
            setNewToolTip(lblWorkflowName, "Workflow");

            String successfulImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/success.png";
            String failedImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/status-red.png";
            String executingImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/status-light-blue.png";
            String stopImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/status-red-stop.png";
            String pauseImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/status-pause.png";
            String warningImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/status-yellow.png";

            // Matched case-insensitively against the names of six FlowActionExecuteLog.STATUS
            // constants, each with its own icon; the image view is created anew for every row.
            String statusStr = deploymentObject.getStatus();

            if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.SUCCESS.toString())) {
                statusImage = new ImageView(successfulImgPath);
            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.FAIL.toString())) {
                statusImage = new ImageView(failedImgPath);
            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())) {
                statusImage = new ImageView(executingImgPath);
            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.FORCE_STOP.toString())) {
                statusImage = new ImageView(stopImgPath);
            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.PAUSE.toString())) {
                statusImage = new ImageView(pauseImgPath);
            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WARNING.toString())) {
                statusImage = new ImageView(warningImgPath);
            }

            // The grid is rebuilt on every update, and the reused labels are placed into the new
            // grid each time.
            gridPane = new GridPane();

            // Column 0 is a fixed 40 px strip for the icon. Columns 1 and 2 start at 150 px, the
            // width of each label, and share any extra width.
            ColumnConstraints col1 = new ColumnConstraints(40);
            col1.setHgrow(Priority.NEVER);
            ColumnConstraints col2 = new ColumnConstraints(150);
            col2.setHgrow(Priority.ALWAYS);
            ColumnConstraints col3 = new ColumnConstraints(150);
            col3.setHgrow(Priority.ALWAYS);

            RowConstraints row1 = new RowConstraints();
            row1.setVgrow(Priority.NEVER);
            RowConstraints row2 = new RowConstraints();
            row2.setVgrow(Priority.NEVER);

            gridPane.getColumnConstraints().addAll(col1, col2, col3);
            gridPane.getRowConstraints().addAll(row1, row2);

            gridPane.setHgap(5);
            gridPane.setVgap(5);

            // The icon spans both rows. Row 0 holds workflow and environment, and row 1 holds
            // start time and duration.
            GridPane.setRowSpan(statusImage, 2);
            gridPane.add(statusImage, 0, 0);
            gridPane.add(lblWorkflowName, 1, 0);
            gridPane.add(lblEnvironmentName, 2, 0);
            gridPane.add(lblStartTime, 1, 1);
            gridPane.add(lblDuration, 2, 1);

            setText(null);
            setGraphic(gridPane);
        }

    }

    private void setNewToolTip(Control controlObj, String tooltipText) {
        // Each call makes a new tooltip with an info icon and bold text; the tooltip field holds
        // only the last one made.
        tooltip = new Tooltip();
        tooltip.setText(tooltipText);
        tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/info-white.png"));
        tooltip.setStyle("-fx-font-weight: bold");
        controlObj.setTooltip(tooltip);
    }

    /**
     * Min, preferred and max width are all 150, so a label never grows past its column and long
     * text wraps onto more lines instead.
     */
    private void setLabelMaxSizes(Label label) {
        label.setMinWidth(150);
        label.setPrefWidth(150);
        label.setMaxWidth(150);
        label.setWrapText(true);
    }

    private String getTimeDurationFullString(long[] timeArr) {
        // Appends only the non-zero parts, with a comma before any part that follows another. For
        // example, 1 day, 0 hours, 5 minutes and 0 seconds give "1 day(s) , 5 minute(s) ". All
        // zeros give an empty string.
        String durationStr = "";
        long diffInDays = timeArr[0], diffInHours = timeArr[1], diffInMinutes = timeArr[2], diffInSeconds = timeArr[3];
        durationStr += (diffInDays != 0 ? diffInDays + " day(s) " : "");
        durationStr += (diffInHours != 0 ? (durationStr.equals("") ? "" : ", ") + diffInHours + " hour(s) " : "");
        durationStr += (diffInMinutes != 0 ? (durationStr.equals("") ? "" : ", ") + diffInMinutes + " minute(s) " : "");
        durationStr += (diffInSeconds != 0 ? (durationStr.equals("") ? "" : ", ") + diffInSeconds + " second(s) " : "");
        return durationStr;
    }

    private String getTimeDurationHalfString(long[] timeArr) {
        // Pads each part below 10 with one leading zero and joins the parts with colons as
        // days:hours:minutes:seconds, so 1 day, 1 hour, 1 minute and 1 second give "01:01:01:01".
        // A day count of 100 or more prints all its digits.
        String durationStr = "";
        long diffInDays = timeArr[0], diffInHours = timeArr[1], diffInMinutes = timeArr[2], diffInSeconds = timeArr[3];
        durationStr += (diffInDays < 10 ? "0" : "") + diffInDays + ":";
        durationStr += (diffInHours < 10 ? "0" : "") + diffInHours + ":";
        durationStr += (diffInMinutes < 10 ? "0" : "") + diffInMinutes + ":";
        durationStr += (diffInSeconds < 10 ? "0" : "") + diffInSeconds;
        return durationStr;
    }

    /**
     * Splits a millisecond span by repeated division and subtraction and returns {days, hours,
     * minutes, seconds}. For 90061500 ms: 1 day takes 86400000, leaving 3661500; 1 hour leaves
     * 61500; 1 minute leaves 1500, which gives 1 second. The remaining 500 ms are dropped.
     */
    private long[] getTimeDurationIntArr(long duration) {
        long time[] = new long[4];
        long diffInSeconds = 0, diffInMinutes = 0, diffInHours = 0, diffInDays = 0;
        try {
            long millisecsInADay = 1000 * 60 * 60 * 24;
            long millisecsInAnHour = 1000 * 60 * 60;
            long millisecsInAMin = 1000 * 60;
            diffInDays = duration / millisecsInADay;
            duration = duration - (diffInDays * millisecsInADay);

            diffInHours = (duration) / millisecsInAnHour;
            duration = duration - (diffInHours * millisecsInAnHour);

            diffInMinutes = (duration) / millisecsInAMin;
            duration = duration - (diffInMinutes * millisecsInAMin);

            diffInSeconds = (duration) / 1000;
        } catch (ArithmeticException aex) {
        }
        time[0] = diffInDays;
        time[1] = diffInHours;
        time[2] = diffInMinutes;
        time[3] = diffInSeconds;
        return time;
    }
}
