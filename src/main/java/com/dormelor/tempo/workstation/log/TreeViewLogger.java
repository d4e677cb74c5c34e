package com.dormelor.tempo.workstation.log;

import java.util.function.Function;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * Logger that shows each log as a row (status, time, action, description) of a table. Rows are
 * added on the FX thread, since the agent logs from its socket thread.
 */
public class TreeViewLogger extends Logger {

    private final TableView<Log> tableView;

    public TreeViewLogger(TableView<Log> tableView) {
        this.tableView = tableView;
        // The monitor views declare the table without columns.
        if (tableView.getColumns().isEmpty()) {
            tableView.getColumns().add(column("Status", log -> log.status));
            tableView.getColumns().add(column("Time", log -> log.timeStamp));
            tableView.getColumns().add(column("Action", log -> log.action));
            tableView.getColumns().add(column("Description", log -> log.description));
        }
    }

    private static TableColumn<Log, Object> column(String title, Function<Log, Object> value) {
        TableColumn<Log, Object> column = new TableColumn<>(title);
        column.setCellValueFactory(cell -> new ReadOnlyObjectWrapper<>(value.apply(cell.getValue())));
        return column;
    }

    @Override
    public void logNow(Log log) {
        Platform.runLater(() -> tableView.getItems().add(log));
    }

    @Override
    public void update() {
        Platform.runLater(tableView::refresh);
    }
}
