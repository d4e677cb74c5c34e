/*
 * Shows one ActionProperty as a row in a ListView and lets the user edit its value with a control
 * that matches the property's type string. updateItem reads the type, which may be STRING,
 * PASSWORD, INT, FOLDER, FILE, SELECT, LIST or SELECTIVE LIST, and builds the matching controls in
 * a GridPane. Those controls are cached in fields and reused while later items share the same
 * type. Every handler writes back through the object field, which updateItem sets to the current
 * item before any control text is set. The text change listeners rely on that order to colour
 * unsaved edits red. LIST and SELECTIVE LIST values are stored as flat strings joined by '|', and
 * each edit rebuilds the string.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements;

import com.dormelor.tempo.engine.model.ActionProperty;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox.AutoFillTextBox;
import com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox.TextBoxHelper;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.util.Pair;

/**
 * The grid has three columns: the property name, a growing editor, and a narrow slot for a button
 * or check box. Editors without a companion control span the last two columns.
 */
public class ActionPropertyImageListCell extends ListCell<ActionProperty> {
    private AutoFillTextBox txtPropertyValue;
    private Label lblPropertyName;
    private Button btnOpenFile;
    private Button btnOpenFolder;
    private ChoiceBox<String> choiceBox;
    private PasswordField txtPropertyValuePassword;
    public boolean fileOrFolder;
    private Tooltip tooltip;
    /**
     * Used only by TextBoxHelper.getParamList to fetch the suggestions offered by the text boxes.
     */
    private Project project;
    private TextBoxHelper helper;
    /**
     * Recomputed on every updateItem, but an AutoFillTextBox only receives it when the box is
     * created.
     */
    private ObservableList paramList;
    private ListView<String> listPropertyListView;
    private TableView<CheckBoxTableEntry> tableViewSelectiveList;
    /**
     * Scratch buffer the LIST buttons clear and refill; each entry is followed by '|', so "a" and
     * "b" become "a|b|".
     */
    private String valueToPass;
    /**
     * Read while controls are built and refreshed; it sets editability, disabled state or button
     * visibility, depending on the type.
     */
    private boolean propertyEditable = true;
    private GridPane gPane;
    /**
     * The property now being shown. Lambdas and listeners read this field when they fire, so they
     * always act on the current item and not on the item that was shown when they were created.
     */
    private ActionProperty object;
    private CheckBox checkBoxValuePassword;
    /**
     * Type string of the controls now in gPane; null until the first non-null item, so the first
     * comparison always rebuilds.
     */
    private String shownType;

    /**
     * One row of a SELECTIVE LIST. The table edits its fields in place, and each row is stored as
     * name[selected].
     */
    class CheckBoxTableEntry {
       
        Boolean selected;
        String name;

        public CheckBoxTableEntry(String name,boolean selected) {
            this.selected = selected;
            this.name = name;
        }
    }

    /**
     * Lets the caller render the property read-only by passing editable as false.
     */
    public ActionPropertyImageListCell(ActionProperty object, Project project,boolean editable) {
        this.object = object;
        this.project = project;
        helper = new TextBoxHelper();
        propertyEditable = editable;
    }
    
    /**
     * Leaves propertyEditable at its default of true.
     */
    public ActionPropertyImageListCell(ActionProperty object, Project project) {
        this.object = object;
        this.project = project;
        helper = new TextBoxHelper();
    }

    /**
     * Cells are reused, so controls are built once per property type and only refreshed for each new item.
     */
    @Override
    protected void updateItem(ActionProperty ap, boolean empty) {
        
        // Must run before any setText below: the change listeners compare the new text with
        // object.getValue(), so the newly shown value is coloured black and not red.
        object = ap;

        super.updateItem(ap, empty);

        // Only a null item clears the cell; the empty flag is not checked separately.
        if (ap == null) {
            setText(null);
            setGraphic(null);
        } else {
            
        	
            // The label is created once and then only renamed, so it stays the one child that type
            // changes keep.
            if (lblPropertyName == null) {
                lblPropertyName = new Label(ap.getName());
            } else {
                lblPropertyName.setText(ap.getName());
            }
            
            // A new tooltip on each call gives the full name when the 75-pixel column truncates
            // it.
            Tooltip tooltipToolName = new Tooltip(ap.getName());
            tooltipToolName.setAutoHide(true);
            lblPropertyName.setTooltip(tooltipToolName);
            
            // The grid and its column layout are built once per cell and kept across items of any
            // type.
            if(gPane == null){
                gPane = new GridPane();
                // Column 0 is fixed at 75 pixels and column 2 at 30. Column 1 takes the rest, but
                // never less than 10.
                ColumnConstraints col1 = new ColumnConstraints(75);
                ColumnConstraints col2 = new ColumnConstraints();
                col2.setHgrow(Priority.ALWAYS);
                col2.setMinWidth(10d);
                ColumnConstraints col3 = new ColumnConstraints(30);
                gPane.getColumnConstraints().addAll(new ColumnConstraints[]{col1, col2 ,col3});
    			gPane.setHgap(5);
    			gPane.setHgap(5);
    			gPane.add(lblPropertyName, 0, 0);		
            }
            
            // A different type needs different editors, so the old ones are taken out first.
            if (!ap.getType().equalsIgnoreCase(shownType)) {
                // retainAll removes every editor but keeps the label. Nulling the fields then
                // makes each branch below create its controls again.
                gPane.getChildren().retainAll(lblPropertyName);
                txtPropertyValue = null;
                txtPropertyValuePassword = null;
                checkBoxValuePassword = null;
                btnOpenFolder = null;
                btnOpenFile = null;
                choiceBox = null;
                listPropertyListView = null;
                tableViewSelectiveList = null;
                shownType = ap.getType();
            }
            // For example "FILE:Text|*.txt" becomes ["FILE", "Text|*.txt"]. A type without ':'
            // gives a single element, so myArr[1] is read only after a length check.
            String[] myArr = ap.getType().split(":");
            paramList = helper.getParamList(project, ap.getAction().getTool(), null);
            
            // STRING, PASSWORD, INT and LIST compare the whole type. FOLDER, FILE and SELECT
            // compare only the part before ':'.
            if(ap.getType().toUpperCase().equals("STRING")){
            	if (txtPropertyValue == null) {
                    txtPropertyValue = new AutoFillTextBox(paramList);
                    // The limit works out to 2^32 - 1 = 4294967295 characters.
                    txtPropertyValue.getTextField().setCharacterLimit((long)Math.pow(2, 32) - 1);
                    tooltip = new Tooltip();
        			tooltip.setText(ap.getDescription());
        			tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
        			txtPropertyValue.setTooltip(tooltip);
        			gPane.add(txtPropertyValue, 1, 0 , 2, 1);
        			// Both listeners are attached only at creation, so a reused box never gets a
        			// second copy.
        			txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
        			txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
        		}
        		// This fires txtPropertyValue_ChangeListener, which finds the text equal to the
        		// stored value and sets it black.
        		txtPropertyValue.getTextField().setText(ap.getValue());
        		txtPropertyValue.getTooltip().setText(ap.getDescription());
        		txtPropertyValue.getTextField().setTooltip(tooltip);
        		
        		// These fields are nulled but the nodes are not taken off the grid. Removal
        		// happens only in the type-change block above.
        		choiceBox = null;
        		btnOpenFolder = null;
        		btnOpenFile = null;
        		txtPropertyValuePassword = null;
        		checkBoxValuePassword = null;
        		
        		txtPropertyValue.getTextField().setEditable(propertyEditable);
            }else if(ap.getType().toUpperCase().equals("PASSWORD")) {

            	// Masked entry is the default. The password field takes column 1 only, so the
            	// reveal check box fits in column 2.
            	if (txtPropertyValuePassword == null) {
            		txtPropertyValuePassword = new PasswordField();
            		tooltip = new Tooltip();
            		tooltip.setText(ap.getDescription());
            		tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
            		txtPropertyValuePassword.setTooltip(tooltip);
            		gPane.add(txtPropertyValuePassword, 1, 0 , 1, 1);
            		txtPropertyValuePassword.textProperty().addListener(txtPropertyValuePassword_ChangeListener);
            		txtPropertyValuePassword.setOnKeyPressed(txtPropertyValuePassword_OnKeyPressed);
            	}
            	txtPropertyValuePassword.setText(ap.getValue());
            	txtPropertyValuePassword.getTooltip().setText(ap.getDescription());

            	// A plain text box is also created but not added to the grid. The check box swaps
            	// it in to show the value unmasked.
            	if (txtPropertyValue == null) {
            		txtPropertyValue = new AutoFillTextBox(paramList);
            		txtPropertyValue.getTextField().setCharacterLimit((long)Math.pow(2, 32) - 1);
            		tooltip = new Tooltip();
            		tooltip.setText(ap.getDescription());
            		tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
            		txtPropertyValue.setTooltip(tooltip);
            		txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
            		txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
            	}
            	txtPropertyValue.getTextField().setText(ap.getValue());
            	txtPropertyValue.getTooltip().setText(ap.getDescription());

            	// The check box and its HBox are created once per password layout and placed in
            	// the narrow third column.
            	if (checkBoxValuePassword == null) {
            		checkBoxValuePassword = new CheckBox();
            		HBox checkBoxHBox = new HBox(checkBoxValuePassword);
            		checkBoxHBox.setAlignment(Pos.CENTER);
            		gPane.add(checkBoxHBox, 2, 0 , 1, 1);
            		checkBoxValuePassword.setOnAction(new EventHandler<ActionEvent>() {
            			@Override
            			public void handle(ActionEvent event) {

            				// Checked means reveal: the masked field leaves column 1, the plain
            				// box takes its place, and the text is copied across so both hold the
            				// same value.
            				if (checkBoxValuePassword.isSelected()) {

            					gPane.getChildren().remove(txtPropertyValuePassword);
            					gPane.add(txtPropertyValue, 1, 0 , 1, 1);
            					txtPropertyValue.getTextField().setText(txtPropertyValuePassword.getText());
            					checkBoxValuePassword.requestFocus();
            				} 
            				else 
            				{
            					// Unchecked swaps back and copies the plain text into the masked
            					// field.
            					gPane.getChildren().remove(txtPropertyValue);
            					gPane.add(txtPropertyValuePassword, 1, 0 , 1, 1);
            					txtPropertyValuePassword.setText(txtPropertyValue.getText());
            				}
            			}
            		});
            	}
            	
            	choiceBox = null;
            	btnOpenFolder = null;
            	btnOpenFile = null;
            	
            	// All three controls follow the editable flag, so a read-only password cannot be
            	// revealed either.
            	txtPropertyValuePassword.setEditable(propertyEditable);
            	txtPropertyValue.getTextField().setEditable(propertyEditable);
            	checkBoxValuePassword.setDisable(!propertyEditable);
            	
            }
            else if(ap.getType().toUpperCase().equals("INT")){
            	if (txtPropertyValue == null) {
            		txtPropertyValue = new AutoFillTextBox(paramList);
            		txtPropertyValue.getTextField().setCharacterLimit((long)Math.pow(2, 32) - 1);
            		// The event filter runs before the box handles a typed key. Consuming an event
            		// drops that character.
            		txtPropertyValue.addEventFilter(KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>() {

            			@Override
            			public void handle(KeyEvent e) {
            				// Points the field at the box that raised the event, which is the same
            				// box the filter was added to.
            				txtPropertyValue = (AutoFillTextBox) e.getSource();
            				// Only digits and '.' get through. A '.' is dropped when the text is
            				// empty or already holds a dot, so "1.2" can be typed but a leading
            				// "." or a second "." in "1.2." cannot.
            				if (e.getCharacter().matches("[0-9.]")) {
            					if (txtPropertyValue.getText().contains(".") && e.getCharacter().matches("[.]")) {               			
            						e.consume();
            					}
            					else if(txtPropertyValue.getText().length() == 0 && e.getCharacter().matches("[.]")) {
            						e.consume();
            					} 
            				} else e.consume();            				               
            			}
            		});

            		tooltip = new Tooltip();
            		tooltip.setText(ap.getDescription());
            		tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
            		txtPropertyValue.setTooltip(tooltip);
            		txtPropertyValue.getTextField().setTooltip(tooltip);
            		gPane.add(txtPropertyValue, 1, 0 , 2, 1);
            		txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
            		txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
            	}
            	txtPropertyValue.getTextField().setText(ap.getValue());
            	txtPropertyValue.getTooltip().setText(ap.getDescription());
            	
            	choiceBox = null;
        		btnOpenFolder = null;
        		btnOpenFile = null;
        		txtPropertyValuePassword = null;
        		checkBoxValuePassword = null;
        		
        		txtPropertyValue.getTextField().setEditable(propertyEditable);
            }
            else if (myArr[0].toUpperCase().equals("FOLDER")) {
            	
            	if (txtPropertyValue == null) {
        			txtPropertyValue = new AutoFillTextBox(paramList);
        			txtPropertyValue.getTextField().setCharacterLimit((long)Math.pow(2, 32) - 1);
        			tooltip = new Tooltip();
        			tooltip.setText(ap.getDescription());
        			tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
        			txtPropertyValue.setTooltip(tooltip);
        			txtPropertyValue.getTextField().setTooltip(tooltip);
        			// Span of one column, so the browse button below has column 2.
        			gPane.add(txtPropertyValue, 1, 0 , 1, 1);
        			txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
        			txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
        		}
        		txtPropertyValue.getTextField().setText(ap.getValue());
        		txtPropertyValue.getTooltip().setText(ap.getDescription());
        		
        		if (btnOpenFolder == null) {
        			btnOpenFolder = new Button();
        			btnOpenFolder.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/open.png"));
        			gPane.add(btnOpenFolder, 2, 0 , 1, 1);
        			btnOpenFolder.setOnAction(new EventHandler<ActionEvent>() {
        				@Override
        				public void handle(ActionEvent event) {

        					DirectoryChooser directoryChooser = new DirectoryChooser();

        					// The chooser starts in the stored folder only when that path exists.
        					// Otherwise it opens at the platform default.
        					if (object.getValue() != null && !object.getValue().isEmpty()) {
        						File val = new File(object.getValue());
        						if (val.exists()) {
        							directoryChooser.setInitialDirectory(val);
        						}
        					}
        					// A null owner gives the dialog no parent window. The result is null
        					// if the user cancels, which leaves the value unchanged.
        					File file = directoryChooser.showDialog(null);
        					if (file != null) {
        						// The text is set before the value is stored, so the change
        						// listener briefly colours it red. The explicit black style that
        						// follows then resets it.
        						txtPropertyValue.getTextField().setText(file.getPath());
        						object.setValue(txtPropertyValue.getText());
        						txtPropertyValue.setStyle("-fx-text-inner-color: black;");
        						txtPropertyValue.getTooltip().setText(object.getDescription());
        					} 
        				}
        			});
        		}
        		
        		choiceBox = null;
        		btnOpenFile = null;
        		txtPropertyValuePassword = null;
        		checkBoxValuePassword = null;
            	
            	txtPropertyValue.getTextField().setEditable(propertyEditable);
        		btnOpenFolder.setDisable(!propertyEditable);
            }
            else if (myArr[0].toUpperCase().equals("FILE")) {
            	
            	if (txtPropertyValue == null) {
        			txtPropertyValue = new AutoFillTextBox(paramList);
        			txtPropertyValue.getTextField().setCharacterLimit((long)Math.pow(2, 32) - 1);
        			tooltip = new Tooltip();
        			tooltip.setText(ap.getDescription());
        			tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
        			txtPropertyValue.setTooltip(tooltip);
        			txtPropertyValue.getTextField().setTooltip(tooltip);
        			gPane.add(txtPropertyValue, 1, 0 , 1, 1);
        			txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
        			txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
        		}
        		txtPropertyValue.getTextField().setText(ap.getValue());
        		txtPropertyValue.getTooltip().setText(ap.getDescription());
        		
        		if (btnOpenFile == null) {
        			btnOpenFile = new Button();
        			btnOpenFile.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/open.png"));
        			gPane.add(btnOpenFile, 2, 0 , 1, 1);
        			btnOpenFile.setOnAction(new EventHandler<ActionEvent>() {
        				@Override
        				public void handle(ActionEvent event) {
        					FileChooser fileChooser = new FileChooser();
        					if (object.getValue() != null && !object.getValue().isEmpty()) {
        						// The chooser opens in the parent folder of the stored path. If
        						// that fails, for example when the path has no parent and
        						// getParent() is null, the exception is swallowed and the default
        						// folder is used.
        						try {
        							File val = new File(Paths.get(object.getValue()).getParent().toString());
        							
        							if (val.exists()) {
        								fileChooser.setInitialDirectory(val);
        							}
        						} catch (Exception ex) {
        							
        						}
        					}
        					// Text after ':' holds description and pattern pairs. For example,
        					// "FILE:Text|*.txt|All|*.*" gives two filters: Text with *.txt, and
        					// All with *.*.
        					String[] typeParts = object.getType().split(":");
        					if (typeParts.length > 1) {
        						String[] rightHalf = typeParts[1].split("\\|");

        						// in case some garbage left in the right half and it
        						// is not a pair
        						int len = (rightHalf.length % 2 == 0) ? rightHalf.length : rightHalf.length - 1;

        						// The loop steps two at a time because ++i consumes the pattern.
        						// With three parts, len is 2 and only the first pair is used.
        						for (int i = 0; i < len; i++) {
        							fileChooser.getExtensionFilters()
        							.add(new FileChooser.ExtensionFilter(rightHalf[i], rightHalf[++i]));
        						}
        					}

        					// This is an open dialog, so only an existing file can be picked. As
        					// with folders, cancel returns null.
        					File file = fileChooser.showOpenDialog(null);
        					if (file != null) {
        						txtPropertyValue.getTextField().setText(file.getPath());
        						object.setValue(txtPropertyValue.getText());
        						txtPropertyValue.setStyle("-fx-text-inner-color: black;");
        						txtPropertyValue.getTooltip().setText(object.getDescription());

        					} 
        				}
        			});
        		}
        		
        		choiceBox = null;
        		btnOpenFolder = null;
        		txtPropertyValuePassword = null;
        		checkBoxValuePassword = null;
            	
            	txtPropertyValue.getTextField().setEditable(propertyEditable);
            	btnOpenFile.setDisable(!propertyEditable);
            }      
            // check type attribute and create this kind of ui component
            if (myArr[0].toUpperCase().equals("SELECT")) {
            	
            	if (choiceBox == null) {
					// Choice boxes are built once per SELECT layout. Their options come from the
					// type string and are never reloaded.
					choiceBox = new ChoiceBox();

					// Each selection change stores the chosen option straight away, with no ENTER
					// step as in the text boxes.
					choiceBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
						@Override
						public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
							object.setValue(newValue);
						}
					});

					tooltip = new Tooltip();
					tooltip.setText(ap.getDescription());
					tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));

					// The options are the '|'-separated part after ':', e.g. "SELECT:low|high"
					// gives low and high. Without ':' the box is never added to the grid.
					if (myArr.length > 1) {
						String[] rightHalf = myArr[1].split("\\|");
						gPane.add(choiceBox, 1, 0, 2, 1);
						choiceBox.getItems().addAll(rightHalf);
						choiceBox.setTooltip(tooltip);
						// This second listener also stores the new value, so one selection change
						// can call setValue twice with the same value.
						choiceBox.valueProperty().addListener(new ChangeListener<String>() {
							@Override
							public void changed(ObservableValue<? extends String> observable, String oldValue,
									String newValue) {						
								object.setValue(newValue);
							}
						});
					}
				} 
            	// The stored value is preselected each time an item is shown.
            	if (myArr.length > 1) {
            		// Setting the value fires the listeners above, so the stored value is written
            		// back to the property unchanged.
            		choiceBox.setValue(ap.getValue());
            		choiceBox.getTooltip().setText(ap.getDescription());
            	}
            	// txtPropertyValue is nulled here, while the other branches leave their own field
            	// alone.
            	txtPropertyValue = null;
            	btnOpenFolder = null;
        		btnOpenFile = null;
        		txtPropertyValuePassword = null;
        		checkBoxValuePassword = null;
            	
            	choiceBox.setDisable(!propertyEditable);
			}
            else if (ap.getType().toUpperCase().equals("LIST")) {
                if (listPropertyListView == null) {
                        // This local paramList shadows the field. It is read from the tool's
                        // project when the view is built, and the add and edit dialogs then reuse
                        // it.
                        Project pap = ap.getAction().getTool().getProject();
                        ObservableList paramList = helper.getParamList(pap, ap.getAction().getTool(), null);
                        tooltip = new Tooltip();
                        listPropertyListView = new ListView();
                        tooltip.setText(ap.getDescription());
                        tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                        listPropertyListView.setTooltip(tooltip);

                        GridPane gridPaneListEdit = new GridPane();

                        gridPaneListEdit.getChildren().clear();
                        VBox vBox = new VBox();

                        Button addButton = new Button();
                        addButton.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/add.png"));
                        addButton.setMinSize(30, 30);
                        addButton.setMaxSize(30, 30);
                        Button removeButton = new Button();
                        removeButton.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/remove.png"));
                        removeButton.setMinSize(30, 30);
                        removeButton.setMaxSize(30, 30);
                        
                        Button editButton = new Button();
                        editButton.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/rename.png"));
                        editButton.setMinSize(30, 30);
                        editButton.setMaxSize(30, 30);
                        
                        // Read-only cells leave the VBox empty, so the buttons are never shown.
                        // setVisible below hides them as well.
                        if(propertyEditable) {
                            vBox.getChildren().setAll(addButton,editButton, removeButton);
                        }

                        vBox.setSpacing(10);
                        VBox.setMargin(addButton, new Insets(5, 0, 0, 5));
                        VBox.setMargin(editButton, new Insets(0, 0, 0, 5));
                        VBox.setMargin(removeButton, new Insets(0, 0, 0, 5));

                        // Uses the MessageBox dialogs to get one entry or several separated by
                        // ';'.
                        addButton.setOnMouseClicked(mouseEvent -> {
                            try {
                                // valueToPass is cleared before the dialog, so a cancel leaves it
                                // empty. The stored value is not touched.
                                valueToPass = "";
                                Optional<String> value =
                                    MessageBox.showListValueAddDialog("Add New Value", "Enter the new value", "List Value",
                                        "", "Add",paramList);

                                if(value.isPresent()) {
                                	String fileListStr = value.get();
                                	// Splits on ';' and drops repeats within the input. For
                                	// example, "x;y;x" gives [x, y]. Each blank piece shows an
                                	// error and is skipped, and the non-blank pieces are still
                                	// added.
                                	List<String> fileArr = Arrays.asList(fileListStr.split(";"));
                                	List<String> finalList = new ArrayList<String>();
                                	for(String temp : fileArr)
                                	{
                                		if(!temp.trim().equalsIgnoreCase("")){
                                			if(!finalList.contains(temp))
                                			{
                                				finalList.add(temp);
                                			}
                                		}else {
                                			MessageBox.showErrorDialog("Empty Value", null, "Key value is Empty . Please type another.");
                                		}
                                	}
                                	
                                    // Pieces already in the list are removed from finalList with
                                    // one error dialog each, so only new entries are added.
                                    if(finalList.size()>0) {
                                        listPropertyListView.getItems().stream().forEach((string) -> {
                                            if(finalList.contains(string)){
                                                finalList.remove(string);
                                                MessageBox.showErrorDialog("Already Exists or Empty value", null, "Key Already Exists or value is empty. Please type another.");
                                            }
                                        });
                                        // The value is rebuilt from the whole list rather than
                                        // appended to, e.g. items a and b store "a|b|".
                                        listPropertyListView.getItems().addAll(finalList);
                                        listPropertyListView.getItems().stream().forEach((string) -> {
                                            valueToPass = valueToPass + string + "|";
                                        });
                                        this.object.setValue(valueToPass);
                                    }

                                }
                            }catch (Throwable exp){

                            }
                        });

                        // Edits the selected entry only. With nothing selected the click does
                        // nothing.
                        editButton.setOnMouseClicked(mouseEvent -> {
                        	try {
                        		valueToPass = "";
                        		if(listPropertyListView.getSelectionModel().getSelectedItem() != null) {
                        			Optional<String> value = MessageBox.showListValueAddDialog("Edit Value", "Enter the new value", "New Value", listPropertyListView.getSelectionModel().getSelectedItem(),"Edit",paramList);

                        			// get() throws NoSuchElementException when the dialog returns
                        			// no value. The catch below swallows it, so the list and the
                        			// value stay unchanged.
                        			String item = value.get(); 	

                        			// A new text that equals any entry ignoring case, including
                        			// the selected one itself, or that is empty, is refused with
                        			// an error. The old text is kept.
                        			for (String temp : listPropertyListView.getItems()) {
                        				if (item.equalsIgnoreCase(temp) || item.equalsIgnoreCase("")) {
                        					MessageBox.showErrorDialog("List","Error", "Cannot add duplicate values or Empty value");
                        					item = listPropertyListView.getSelectionModel().getSelectedItem();
                        					break;
                        				}
                        			}

                        			// The selected entry is removed and item is inserted again.
                        			// The stored value is then rebuilt from the new list order.
                        			listPropertyListView.getItems().remove(listPropertyListView.getSelectionModel().getSelectedIndex());
                        			listPropertyListView.getItems().add(listPropertyListView.getSelectionModel().getSelectedIndex()+1,item);

                        			listPropertyListView.getItems().stream().forEach((string) -> {
                        				valueToPass = valueToPass + string + "|";
                        			});

                        			this.object.setValue(valueToPass);
                        		}
                        	} catch(NoSuchElementException e) {	

                        	}
                        });

                        // remove with a null selection leaves the list as it is. The value is
                        // rebuilt either way.
                        removeButton.setOnMouseClicked(mouseEvent -> {
                            valueToPass = "";
                            String selectedItem = listPropertyListView.getSelectionModel().getSelectedItem();
                            listPropertyListView.getItems().remove(selectedItem);

                            listPropertyListView.getItems().stream().forEach((string) -> {
                                valueToPass = valueToPass + string + "|";
                            });
                            this.object.setValue(valueToPass);
                        });

                        // These calls hide the buttons the VBox holds when the cell is editable,
                        // so the buttons appear only then.
                        addButton.setVisible(propertyEditable);
                        removeButton.setVisible(propertyEditable);
                        editButton.setVisible(propertyEditable);
                        // The list and its buttons sit in their own grid, which spans columns 1
                        // and 2 of the row.
                        gridPaneListEdit.add(listPropertyListView, 1, 0);
                        gridPaneListEdit.add(vBox, 2, 0);
                        listPropertyListView.setMinHeight(100);
                        gridPaneListEdit.setMaxHeight(25);
                        gridPaneListEdit.setMaxWidth(200);
                        gPane.add(gridPaneListEdit, 1, 0 , 2, 1);
                }
                
                choiceBox = null;
        		btnOpenFolder = null;
        		btnOpenFile = null;
            	txtPropertyValue = null;
            	txtPropertyValuePassword = null;
                
                // The stored form is entries joined by '|'. A trailing '|' yields no empty entry
                // because split drops trailing empty strings, so "a|b|" gives [a, b].
                String content = ap.getValue();
                String values[] = content.split("\\|");
                ObservableList<String> data;
                // An empty value would split into one blank entry, so it gets an empty list
                // instead.
                if (!content.isEmpty()) {
                    data = FXCollections.observableArrayList(values);
                } else {
                    data = FXCollections.observableArrayList();
                }
                listPropertyListView.getItems().clear();
                listPropertyListView.setItems(data);
                listPropertyListView.getTooltip().setText(ap.getDescription());
                // The ListView is never edited inline; changes come only through the dialog
                // buttons.
                listPropertyListView.setEditable(false);
            }
            else if (ap.getType().toUpperCase().equals("SELECTIVE LIST")) {
                // On first build this is a new list, and afterwards it is the table's own item
                // list. The lambdas below capture this list, so clearing and refilling it further
                // down reuses the same rows.
                ObservableList<CheckBoxTableEntry> selectiveListObserverables = tableViewSelectiveList == null ? FXCollections.observableArrayList() : tableViewSelectiveList.getItems();
                if(tableViewSelectiveList == null) {
                    tableViewSelectiveList = new TableView<>();
                    // Shared by the checkbox, edit and remove handlers, which clear it and rebuild
                    // the stored value into it.
                    StringBuilder valueBuilder = new StringBuilder();

                    tableViewSelectiveList.getColumns().clear();

                    TableColumn<CheckBoxTableEntry, Boolean> checkBoxColumn = new TableColumn<>();
                    // Column 0 renders each row's flag as a check box.
                    checkBoxColumn.setCellFactory(column -> {
                        return new CheckBoxTableCell<>();
                    });

                    // A new property is created for each row value it serves. Its listener copies
                    // a toggle into the row and rebuilds the whole value, e.g. "a[true]|b[false]".
                    checkBoxColumn.setCellValueFactory(param -> {
                        SimpleBooleanProperty simpleBooleanProperty = new SimpleBooleanProperty(param.getValue().selected);
                        simpleBooleanProperty.addListener(new ChangeListener<Boolean>() {
                            @Override
                            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                param.getValue().selected = newValue;
                                String delim = "";
                                valueBuilder.setLength(0);

                                for (CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables) {
                                    valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[").append(checkBoxTableEntry.selected.toString()).append("]");
                                    delim = "|";
                                }

                                // The qualified this is needed here because inside the anonymous
                                // listener a plain this would be the listener itself.
                                ActionPropertyImageListCell.this.object.setValue(valueBuilder.toString());
                                System.out.println(ActionPropertyImageListCell.this.object.getValue());
                            }
                        });
                        return simpleBooleanProperty;
                    });
                    checkBoxColumn.setMinWidth(25);
                    checkBoxColumn.setMaxWidth(25);
               
                    tableViewSelectiveList.getColumns().add(checkBoxColumn);
                    
                    TableColumn<CheckBoxTableEntry, String> nameColumn = new TableColumn<>();                   
                    // Column 1 shows names and can be edited inline when the table is editable.
                    nameColumn.setCellFactory(TextFieldTableCell.forTableColumn());
                    nameColumn.setCellValueFactory((TableColumn.CellDataFeatures<CheckBoxTableEntry, String> param) -> new SimpleStringProperty(param.getValue().name));
                    tableViewSelectiveList.getColumns().add(nameColumn);
                    
                    // On commit the new name is checked against every row before it is stored.
                    nameColumn.setOnEditCommit(editEvent -> {
                    	boolean duplicate = false;
                    	
                    	for(CheckBoxTableEntry item : selectiveListObserverables) {
                    		// A commit is refused if the trimmed new name matches any row ignoring
                    		// case, equals the old name, or is blank. With no rows the loop never
                    		// runs, so nothing is refused.
                    		if(item.name.trim().equalsIgnoreCase(editEvent.getNewValue().trim()) || 
                    				editEvent.getNewValue().toString().trim().equalsIgnoreCase(editEvent.getOldValue().toString().trim()) ||
                    				editEvent.getNewValue().toString().trim().equalsIgnoreCase("") ) {
                    			
                    			duplicate = true;
                    			break;
                    		}          		
                    	}
                    	
                    	// An accepted name is written into the row in place and the whole value
                    	// string is rebuilt.
                    	if(!duplicate) {
                    		 (editEvent.getRowValue()).name = editEvent.getNewValue();
                                
                             String delim = "";
                             valueBuilder.setLength(0);

                             for (CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables) {
                                 valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[").append(checkBoxTableEntry.selected.toString()).append("]");
                                 delim = "|";
                             }

                             this.object.setValue(valueBuilder.toString());
                             System.out.println(this.object.getValue());
                    	}
                    	else {
                    		// A refused edit leaves the row's name unchanged, and column 0 is then
                    		// hidden and shown again.
                    		MessageBox.showErrorDialog("Already Exists or Empty value", null, "Key Already Exists or value is empty. Please type another.");
                    		((TableColumn<?,?>) tableViewSelectiveList.getColumns().get(0)).setVisible(false);
                    		((TableColumn<?,?>) tableViewSelectiveList.getColumns().get(0)).setVisible(true);
                    	}                 	
                    });

                    tableViewSelectiveList.setItems(selectiveListObserverables);
                    VBox vBox = new VBox();

                    Button addButton = new Button();
                    ImageView addButtonImg = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/add.png");
                    addButton.setGraphic(addButtonImg);
                    addButton.setMinSize(30,30);
                    addButton.setMaxSize(30, 30);

                    Button removeButton = new Button();
                    ImageView removeButtonImg = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/remove.png");
                    removeButton.setGraphic(removeButtonImg);
                    removeButton.setMinSize(30,30);
                    removeButton.setMaxSize(30, 30);

                    vBox.getChildren().setAll(addButton,removeButton);
                    vBox.setSpacing(5);
                    vBox.setAlignment(Pos.CENTER);
                    VBox.setMargin(addButton, new Insets(0,0,0,5));
                    VBox.setMargin(removeButton, new Insets(0,0,0,5));

                    // The add dialog returns a name and a selected flag as a Pair, or nothing on
                    // cancel.
                    addButton.setOnMouseClicked(mouseEvent -> {

                        Optional<Pair<String, Boolean>> checkBoxSelectResult =
                            MessageBox.showCheckBoxListAddDialog(
                                "Add Selective List Option Value", "Add List Content"
                                , "Option Value", "Selected");
                        
                        if(checkBoxSelectResult.isPresent()) {
                            Pair<String, Boolean> result = checkBoxSelectResult.get();
                            // The entered name is trimmed before comparing, but the stored names
                            // are not.
                            boolean duplicate = selectiveListObserverables.stream().anyMatch(p -> p.name.equalsIgnoreCase(result.getKey().trim()));
                            if (!duplicate) {
                            	if(!result.getKey().trim().equalsIgnoreCase("")){
                            		// The untrimmed name is stored. The value is extended rather
                            		// than rebuilt, e.g. "a[true]" plus b unchecked gives
                            		// "a[true]|b[false]", with no '|' when the old value is empty.
                            		selectiveListObserverables.add(new CheckBoxTableEntry(result.getKey(), result.getValue()));
                                    String oldValue = object.getValue();
                                    String delim = "";
                                    if (!oldValue.isEmpty()) {
                                        delim = "|";
                                    }
                                    object.setValue(oldValue + delim + result.getKey() + "[" + result.getValue().toString() + "]");
                                    System.out.println(object.getValue());

                            	}else {
                            		MessageBox.showErrorDialog("Empty Value", null, "Key can't be empty. Please type another.");
                            	}                           
                            } else {
                                MessageBox.showErrorDialog("Already Exists", null, "Key Already Exists. Please type another.");
                            }
                        }
                        // Runs whether or not a row was added, moving the selection to the last
                        // row.
                        tableViewSelectiveList.getSelectionModel().select(selectiveListObserverables.size()-1);

                    });

                    // remove with no selection leaves the rows as they are. The value is still
                    // rebuilt from the rows.
                    removeButton.setOnMouseClicked(mouseEvent -> {
                            CheckBoxTableEntry selectedItem = tableViewSelectiveList.getSelectionModel().getSelectedItem();
                            selectiveListObserverables.remove(selectedItem);
                            String delim = "";

                            valueBuilder.setLength(0);

                            for (CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables) {
                                valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[").append(checkBoxTableEntry.selected.toString()).append("]");
                                delim = "|";
                            }

                            this.object.setValue(valueBuilder.toString());
                            System.out.println(this.object.getValue());
                    });

                    // Height is fixed at 100 pixels. Columns share the table width, with the
                    // checkbox column held at 25.
                    tableViewSelectiveList.setMinHeight(100);
                    tableViewSelectiveList.setMaxHeight(100);
                    tableViewSelectiveList.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
                    tableViewSelectiveList.setEditable(propertyEditable);
                    addButton.setVisible(propertyEditable);
                    removeButton.setVisible(propertyEditable);

                    // lookup("TableHeaderRow") matches the header row by its type name. It returns
                    // null until the table's skin exists, so it is tried on each width change.
                    // Once hidden and unmanaged, the isVisible test stops the header from being
                    // processed again.
                    tableViewSelectiveList.widthProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
                        // Get the table header
                        Pane header = (Pane) tableViewSelectiveList.lookup("TableHeaderRow");
                        if(header!=null && header.isVisible()) {
                            header.setMaxHeight(0);
                            header.setMinHeight(0);
                            header.setPrefHeight(0);
                            header.setVisible(false);
                            header.setManaged(false);
                        }
                    });

                    // As with LIST, the table and its buttons sit in their own grid spanning
                    // columns 1 and 2.
                    GridPane gridPaneListEdit = new GridPane();
                    gridPaneListEdit.add(tableViewSelectiveList, 1, 0);
                    gridPaneListEdit.add(vBox, 2, 0);
                    gridPaneListEdit.setMaxHeight(25);
                    gridPaneListEdit.setMaxWidth(200);
                    gPane.add(gridPaneListEdit, 1, 0 , 2, 1);

                }
                // listPropertyListView and checkBoxValuePassword are nulled here as well, unlike
                // in the LIST branch.
                choiceBox = null;
        		btnOpenFolder = null;
        		btnOpenFile = null;
            	txtPropertyValue = null;
            	txtPropertyValuePassword = null;
            	listPropertyListView = null;
            	checkBoxValuePassword = null;
                // The shared rows are cleared on every call and rebuilt from the new item's value,
                // so old rows never carry over.
                selectiveListObserverables.clear();
                if (ap.getValue() != null) {
                    if (!ap.getValue().isEmpty()) {
                        // The stored form is name[flag] joined by '|', e.g. "a[true]|b[false]".
                        // Each part is split at '[' and its last character (the ']') is cut off,
                        // so names must not contain '|' or '['. A part without '[' is skipped.
                        String[] checkBoxTableVals = ap.getValue().split("\\|");
                        for (String checkTableVal : checkBoxTableVals) {
                            String[] arr = checkTableVal.split("\\[");
                            // For example "a[true]" splits into "a" and "true]". Cutting the last
                            // character gives "true", and Boolean.valueOf turns any text other
                            // than "true", ignoring case, into false.
                            if (arr.length > 1) {
                                String isSelected = arr[1].substring(0, arr[1].length() - 1);
                                CheckBoxTableEntry checkBoxSelect = new CheckBoxTableEntry(arr[0], Boolean.valueOf(isSelected));
                                selectiveListObserverables.add(checkBoxSelect);
                            }
                        }
                    }
                }
            }

            // The cell shows only the grid. Any text set by the superclass is cleared.
            setText(null);
            setGraphic(gPane);
            
        }
        
    } 
    
    /**
     * Compares the text with the stored value, untrimmed. If they differ the text turns red and
     * the tooltip says ENTER saves it; if they match it turns black.
     */
    ChangeListener<String> txtPropertyValue_ChangeListener = new ChangeListener<String>(){

		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			if (newValue.equals(object.getValue())) {
				txtPropertyValue.setStyle("-fx-text-inner-color: black;");
				txtPropertyValue.getTooltip().setText(object.getDescription());
			}

			else {
				txtPropertyValue.setStyle("-fx-text-inner-color: red;");
				txtPropertyValue.getTooltip().setText("Hit ENTER to save");
			}
			
		}};
	 
	/**
	 * The handler is shared by every text-type box; it reads txtPropertyValue, so it acts on
	 * whichever box that field holds.
	 */
	EventHandler<KeyEvent> txtPropertyValue_OnKeyPressed = new EventHandler<KeyEvent>() {
				@Override
				public void handle(KeyEvent event) {
					if (event.getCode() == KeyCode.ENTER) {
						// The text is trimmed, stored and written back to the box. The change
						// listener then sees a match and sets the text black.
						String enterredText = txtPropertyValue.getText().trim();
						object.setValue(enterredText);
						txtPropertyValue.getTextField().setText(enterredText);
						txtPropertyValue.setStyle("-fx-text-inner-color: black;");
						txtPropertyValue.getTooltip().setText((object.getDescription()));
					}
			}
	};
	
	/**
	 * Same red and black logic as the plain box, for the masked field.
	 */
	ChangeListener<String> txtPropertyValuePassword_ChangeListener = new ChangeListener<String>() {

		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			if (newValue.equals(object.getValue())) {
				txtPropertyValuePassword.setStyle("-fx-text-inner-color: black;");
				txtPropertyValuePassword.getTooltip().setText(object.getDescription());
			} else {
				txtPropertyValuePassword.setStyle("-fx-text-inner-color: red;");
				txtPropertyValuePassword.getTooltip().setText("Hit ENTER to save");
			}

		}
	};
	
	EventHandler<KeyEvent> txtPropertyValuePassword_OnKeyPressed = new EventHandler<KeyEvent>() {
		@Override
		public void handle(KeyEvent event) {
			if (event.getCode() == KeyCode.ENTER) {
				// The masked text is stored as typed, with no trimming, unlike the plain box.
				object.setValue(txtPropertyValuePassword.getText());
				txtPropertyValuePassword.setStyle("-fx-text-inner-color: black;");
				txtPropertyValuePassword.getTooltip().setText(object.getDescription());
			}
		}
	};

}
