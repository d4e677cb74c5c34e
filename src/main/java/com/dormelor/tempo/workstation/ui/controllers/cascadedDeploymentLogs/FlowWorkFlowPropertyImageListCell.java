/*
 * Renders one workflow parameter wrapper in each list cell as a small read-only form: a label
 * above a value control. updateItem picks the control from the wrapper's parameter type: a text
 * box for workflow parameters, or a combo box for environment, tool type or version. The label and
 * pane are built once per cell and reused. The control for the current type is also reused, while
 * the controls for the other types are dropped and built again when needed. The tool-type choices
 * come from the list passed to the constructor.
 */
package com.dormelor.tempo.workstation.ui.controllers.cascadedDeploymentLogs;

import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox.AutoFillTextBox;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Font;
import javafx.util.StringConverter;

public class FlowWorkFlowPropertyImageListCell extends ListCell<FlowWorkFlowPane.FlowWorkFlowParameterWrapper> {

	private AnchorPane gPane;
	private Label lblPropertyName;
	private AutoFillTextBox txtPropertyValue;
	private ComboBox<Environment> cmbEnvironment;
	private ComboBox<Version> cmbVersion;
	private ComboBox<String> cmbToolType;
	private Tooltip tooltip;
	private List<String> automationToolList;
	private FlowWorkFlowPane.FlowWorkFlowParameterWrapper object;

	public FlowWorkFlowPropertyImageListCell(List<String> automationTools) {
		// The list is kept as given; each tool-type render copies its elements into the combo's
		// items.
		automationToolList = automationTools;

	}

	@Override
	protected void updateItem(FlowWorkFlowPane.FlowWorkFlowParameterWrapper item, boolean empty) {
		super.updateItem(item, empty);

		object = item;

		// Only a null item clears the cell; the empty flag is not checked separately.
		if (object == null) {
			setText(null);
			setGraphic(null);
			return;
		}

		if (lblPropertyName == null) {
			lblPropertyName = new Label();
			lblPropertyName.setFont(Font.font(9));
			lblPropertyName.setLayoutX(0);
			lblPropertyName.setLayoutY(0);
			lblPropertyName.setPrefWidth(105);

		}

		if (gPane == null) {
			gPane = new AnchorPane();
			gPane.setPrefWidth(105);
			gPane.setPrefHeight(30);
			
			gPane.setStyle("-fx-background-color: transparent;");
		}

		// Clearing the children on each call keeps a reused cell from showing the previous item's
		// control.
		gPane.getChildren().clear();
		gPane.getChildren().add(lblPropertyName);

		if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.WORKFLOWPARAM) {

			lblPropertyName.setText(object.workFlowParam.getName());

			// Each value control sits at y 12 under the label at y 0, and both are 105 wide inside
			// the 30-high pane.
			if (txtPropertyValue == null) {
				
				txtPropertyValue = new AutoFillTextBox<>();
				
				tooltip = new Tooltip();
				tooltip.setText("Workflow Parameter");
				tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
				txtPropertyValue.setTooltip(tooltip);
				txtPropertyValue.getTextField().setFont(Font.font(9));
				txtPropertyValue.setLayoutX(0);
				txtPropertyValue.setLayoutY(12);
				txtPropertyValue.setPrefWidth(105);
				txtPropertyValue.setStyle("-fx-text-box-border: transparent;-fx-focus-color: transparent;");
				
			}

			// Shows the flow property's new value when one exists, otherwise the parameter's own
			// value.
			txtPropertyValue.getTextField().setText(
					object.flowWorkFlowProperty != null ? object.flowWorkFlowProperty.getNewValue() : object.workFlowParam.getValue());
			txtPropertyValue.getTextField().setEditable(false);

			gPane.getChildren().add(txtPropertyValue);
			// Dropping the other controls means a later render of another type creates them from
			// scratch.
			cmbToolType = null;
			cmbVersion = null;
			cmbEnvironment = null;

		} else if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.ENVIRONMENT) {
			lblPropertyName.setText("Environment");

			ObservableList<Environment> environmentObservableList = FXCollections
					.observableArrayList(object.flowWorkFlow.getEnvironment());
			if (cmbEnvironment == null) {
				cmbEnvironment = new ComboBox<>();

				// fromString returns the first environment whose name equals the text exactly;
				// with no match, get() throws NoSuchElementException.
				cmbEnvironment.setConverter(new StringConverter<Environment>() {

					@Override
					public String toString(Environment object) {
						if (object == null)
							return null;
						return object.getName();
					}

					@Override
					public Environment fromString(String string) {
						return environmentObservableList.stream()
								.filter(p -> p.getName().equals(string)).findFirst().get();
					}
				});
				cmbEnvironment.setLayoutX(0);
				cmbEnvironment.setLayoutY(12);
				cmbEnvironment.setPrefWidth(105);
			}

			cmbEnvironment.setItems(environmentObservableList);
			cmbEnvironment.getSelectionModel().select(object.flowWorkFlow.getEnvironment());
			// Mouse-transparent, so the combo only displays its value and cannot be opened.
			cmbEnvironment.setMouseTransparent(true);

			gPane.getChildren().add(cmbEnvironment);
			txtPropertyValue = null;
			cmbVersion = null;
			cmbToolType = null;

		} else if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.TOOLTYPE) {
			lblPropertyName.setText("ToolType");

			if (cmbToolType == null) {
				cmbToolType = new ComboBox<>();
				cmbToolType.setLayoutX(0);
				cmbToolType.setLayoutY(12);
				cmbToolType.setPrefWidth(105);
			}
			// The items are refilled from the constructor's list on every render.
			cmbToolType.setItems(FXCollections.observableArrayList(automationToolList));
			cmbToolType.getSelectionModel().select(object.flowWorkFlow.getToolType());
			cmbToolType.setMouseTransparent(true);

			gPane.getChildren().add(cmbToolType);
			txtPropertyValue = null;
			cmbVersion = null;
			cmbEnvironment = null;

		} else if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.VERSION) {
			lblPropertyName.setText("Version");

			ObservableList<Version> versionObservableList = FXCollections
					.observableArrayList(object.flowWorkFlow.getVersion());
			if (cmbVersion == null) {
				cmbVersion = new ComboBox<>();

				// fromString uses findAny, so if several versions share the same text, any one of
				// them may be returned; with no match it throws.
				cmbVersion.setConverter(new StringConverter<Version>() {

					@Override
					public String toString(Version object) {
						return object == null ? null : object.getVersion();
					}

					@Override
					public Version fromString(String string) {
						return versionObservableList.stream()
								.filter(p -> p.getVersion().equals(string)).findAny()
								.get();
					}
				});

				cmbVersion.setLayoutX(0);
				cmbVersion.setLayoutY(12);
				cmbVersion.setPrefWidth(105);
			}

			cmbVersion.setItems(versionObservableList);
			cmbVersion.getSelectionModel().select(object.flowWorkFlow.getVersion());
			cmbVersion.setMouseTransparent(true);

			gPane.getChildren().add(cmbVersion);
			txtPropertyValue = null;
			cmbEnvironment = null;
			cmbToolType = null;

		}

		// The text is cleared so that only the pane shows; if the type matches no branch, the pane
		// holds only the label.
		setText(null);
		setGraphic(gPane);
	}
}
