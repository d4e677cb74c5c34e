/*
 * Renders one cascaded deployment log per list row: a status icon spanning two rows, the cascaded
 * workflow name, the formatted start time and the run duration. updateItem reuses the name, start
 * and duration labels across updates. It builds a new status icon when the status matches a known
 * value and builds a new grid every time, then sets the grid as the cell graphic.
 * getTimeDurationIntArr splits the duration into days, hours, minutes and seconds, and that array
 * feeds both the compact label text and the long tooltip text.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements;

import com.dormelor.tempo.engine.model.CascadedDeploymentLog;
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

public class CascadedDeploymentLogImageListCell extends ListCell<CascadedDeploymentLog> {
    
    private Label lblCascadedWorkflowName;
    private Label lblEnvironmentName;
    private Label lblStartTime;
    private Label lblDuration;
    private ImageView statusImage;
    private Tooltip tooltip;
    private GridPane gridPane;
    
    /**
     * Item currently shown. It is replaced at the start of each updateItem, and the method reads
     * it after that assignment.
     */
    CascadedDeploymentLog cascadedDeploymentLog;
    
    public CascadedDeploymentLogImageListCell(CascadedDeploymentLog dpObject) {
        cascadedDeploymentLog = dpObject;
    }
    

    @Override
    protected void updateItem(CascadedDeploymentLog dpObject, boolean empty) {
        super.updateItem(dpObject, empty);
                
        cascadedDeploymentLog= dpObject;
        
        // Only a null item clears the cell; the empty flag is not checked separately.
        if (dpObject == null) {
            setText(null);
            setGraphic(null);
            return;
        }
        
        if (this.lblCascadedWorkflowName == null) {
            this.lblCascadedWorkflowName= new Label();
        }

        this.lblCascadedWorkflowName.setText(cascadedDeploymentLog.getCascadedWorkFlow().getName());
        
        Date startTime = cascadedDeploymentLog.getStartTime();
        Date endTime = cascadedDeploymentLog.getEndTime();
        
        String durationFullStr = "";
        String durationHalfStr = "";

        // this calculates the full duration string and the half duration string using start and end time
        if (startTime != null && endTime != null) {
            
            // difference between dates in variable durations
            long diffInSeconds = 0;
            long diffInMinutes = 0;
            long diffInHours = 0;
            long diffInDays = 0;

            // Duration is in milliseconds. For example, 90061000 ms splits into 1 day, 1 hour, 1
            // minute and 1 second. It is shown as "01:01:01:01" and in the tooltip as "1 day(s) ,
            // 1 hour(s) , 1 minute(s) , 1 second(s) ".
            long duration = cascadedDeploymentLog.getEndTime().getTime() - cascadedDeploymentLog.getStartTime().getTime();
            
            long[] timeArr = getTimeDurationIntArr(duration);
            durationFullStr = getTimeDurationFullString(timeArr);
            durationHalfStr = getTimeDurationHalfString(timeArr);
        }
        
        // If either time is missing, both strings stay empty, so the label is blank and the
        // tooltip reads only "Duration: ".
        if (this.lblDuration == null) {
            this.lblDuration = new Label(durationHalfStr);
        } else {
            this.lblDuration.setText(durationHalfStr);
        }
        
        setLabelMaxSizes(lblDuration);
        setNewToolTip(lblDuration,"Duration: " + durationFullStr);

        
        
        // start time
        String startTimeStr = "";
        if (startTime != null) {
            // Uses a 12-hour clock with an AM/PM marker; a missing start time leaves the label
            // blank.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy 'at' hh:mm:ss a");
            startTimeStr = dateFormat.format(startTime);
        }
        
        if (this.lblStartTime == null) {
            this.lblStartTime = new Label(startTimeStr);
        } else {
            this.lblStartTime.setText(startTimeStr);
        }
        
        setLabelMaxSizes(lblStartTime);
        setNewToolTip(lblStartTime,"Start Time");
        

        String successfulImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/success.png";
        String failedImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/status-red.png";
        String executingImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/status-light-blue.png";
        String stopImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/status-red-stop.png";
        String pauseImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/status-pause.png";
        String warningImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/status-yellow.png";


        // status
       
        String statusStr = cascadedDeploymentLog.getStatus();
        

            // Matching ignores case against the status names. A status matching none of the six
            // leaves statusImage unchanged.
            if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.SUCCESS.toString())) {
                this.statusImage = new ImageView(successfulImgPath);

            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.FAIL.toString())) {
                this.statusImage = new ImageView(failedImgPath);

            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())) {
                this.statusImage = new ImageView(executingImgPath);

            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.FORCE_STOP.toString())) {
                this.statusImage = new ImageView(stopImgPath);

            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.PAUSE.toString())) {
                this.statusImage = new ImageView(pauseImgPath);

            } else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WARNING.toString())) {
                this.statusImage = new ImageView(warningImgPath);
            }
        

        // A new grid is built each time. The reused labels move into it, since a JavaFX node has
        // only one parent and adding it here takes it out of the previous grid.
        this.gridPane = new GridPane();

        // Sets a fixed 40-wide icon column and two 150-wide columns that match the label widths
        // set by setLabelMaxSizes and may grow.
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

        this.gridPane.getColumnConstraints().addAll(col1, col2,  col3);
        this.gridPane.getRowConstraints().addAll(row1, row2);

        this.gridPane.setHgap(5);
        this.gridPane.setVgap(5);

        // The icon spans both rows in column 0. The name sits above the start time in column 1,
        // and the duration sits beside the start time in column 2.
        GridPane.setRowSpan(statusImage, 2);
        this.gridPane.add(statusImage, 0, 0);
        this.gridPane.add(lblCascadedWorkflowName, 1, 0);
        
        this.gridPane.add(lblStartTime, 1, 1);
        
        this.gridPane.add(lblDuration, 2, 1);
        
        setText(null);
        setGraphic(this.gridPane);
    }
    
    /**
     * Creates a fresh tooltip on every call; the tooltip field only holds the most recent one.
     */
    private void setNewToolTip (Control controlObj ,String tooltipText) {
     // set the tooltip
        tooltip = new Tooltip();
        tooltip.setText(tooltipText);
        tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/info-white.png"));
        tooltip.setStyle("-fx-font-weight: bold");
        controlObj.setTooltip(tooltip);
    }
    
    
        /**
         * Pins the width to exactly 150 and wraps text, so long values grow in height rather than
         * width.
         */
        private void setLabelMaxSizes(Label label) {
            label.setMinWidth(150);
            label.setPrefWidth(150);
            label.setMaxWidth(150);
            label.setWrapText(true);

        }
        
       
        
        /**
         * Lists only non-zero units, separated by ", " after the first. A duration under one
         * second gives an empty string.
         */
        private String getTimeDurationFullString(long[] timeArr)  {
            
            String durationStr = "";
            
            long diffInDays = timeArr[0];
            long diffInHours = timeArr[1];
            long diffInMinutes = timeArr[2];
            long diffInSeconds = timeArr[3];
            
            durationStr += (diffInDays != 0l  ? diffInDays + " day(s) " : "");
            
            durationStr += (diffInHours != 0l  ? ((durationStr.equals("") ? "" : ", ") + diffInHours + " hour(s) ") : "");
            
            durationStr += (diffInMinutes != 0l  ? ((durationStr.equals("") ? "" : ", ") + diffInMinutes + " minute(s) ") : "");
            
            durationStr += (diffInSeconds != 0l  ? ((durationStr.equals("") ? "" : ", ") + diffInSeconds + " second(s) ") : "");
            
            return durationStr;
        }
        
        /**
         * Always prints all four units, each padded to at least two digits, e.g. 2 hours and 5
         * seconds gives "00:02:00:05". 100 or more days print in full.
         */
        private String getTimeDurationHalfString(long[] timeArr)  {
            
            String durationStr = "";
            
            long diffInDays = timeArr[0];
            long diffInHours = timeArr[1];
            long diffInMinutes = timeArr[2];
            long diffInSeconds = timeArr[3];
            
            durationStr += ((diffInDays < 10l)  ? "0" : "") + diffInDays + ":";
            
            durationStr += ((diffInHours < 10l)  ? "0" : "") + diffInHours + ":";
            
            durationStr += ((diffInMinutes < 10l)  ? "0" : "") + diffInMinutes + ":";
            
            durationStr += ((diffInSeconds < 10l)  ? "0" : "") + diffInSeconds;
            
            return durationStr;
        }
        
        /**
         * Takes whole days, then hours, then minutes, then seconds from the millisecond total,
         * returned in that order. Leftover milliseconds under one second are dropped, e.g. 61500
         * ms gives {0, 0, 1, 1}.
         */
        private long[] getTimeDurationIntArr(long duration) {
            
            long[] time =new long[4];
            
            long diffInDays = 0;
            long diffInHours = 0;
            long diffInMinutes = 0;
            long diffInSeconds = 0;
            
            try {
            long millisecsInADay = 1000l*60*60*24;
            long millisecsInAnHour = 1000l*60*60;
            long millisecsInAMin = 1000l*60;
            
            diffInDays = duration / millisecsInADay;
            duration -= diffInDays * millisecsInADay;
            
            diffInHours = duration / millisecsInAnHour;
            duration -= diffInHours * millisecsInAnHour;
            
            diffInMinutes = duration / millisecsInAMin;
            duration -= diffInMinutes * millisecsInAMin;
            
            diffInSeconds = duration / 1000l;
            
            
            } catch (ArithmeticException e) {
            }
            
            time[0]= diffInDays;
            time[1]= diffInHours;
            time[2]= diffInMinutes;
            time[3]= diffInSeconds;
            
            return time;
        }
    
    
    
}
