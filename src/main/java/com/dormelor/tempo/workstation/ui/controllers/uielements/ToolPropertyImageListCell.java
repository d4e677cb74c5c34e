/*
 * Renders and edits one tool property inside a list row. updateItem picks an editor from the
 * property's type string: a text box, a password field with a show-text checkbox, a digit-filtered
 * text box, a list with add, edit and remove buttons, a folder or file picker, a drop-down, or a
 * checkbox table. It places that editor beside the name label in one three-column grid that the
 * cell keeps between updates. The field object is set to the property shown by each updateItem
 * call, and the listeners and button handlers read and write through it, so handlers built for an
 * earlier item act on the current one. Typed text is saved only on Enter, while list, drop-down,
 * table and chooser edits save at once, with multi-value types serialized into '|'-separated
 * strings.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements;

import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.ToolProperty;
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
import javafx.scene.input.MouseEvent;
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
 * A list cell that edits one ToolProperty with a control chosen by the property's type string.
 * Controls are built when a type is shown and reused while later updates show the same type, and a
 * constructor flag can turn editing off.
 */
public class ToolPropertyImageListCell extends ListCell<ToolProperty>
{

    /**
     * Single text box used by the STRING, INT, FOLDER and FILE layouts and as the plain-text view
     * in PASSWORD mode. It is nulled whenever another layout takes over, so the next branch builds
     * a fresh one.
     */
    private AutoFillTextBox  txtPropertyValue;
    private Label            lblPropertyName;
    /**
     * Picker buttons live in column 2. Each handler writes the chosen path into the text box and
     * then saves it.
     */
    private Button           btnOpenFile;
    private Button           btnOpenFolder;
    private ChoiceBox<String> choiceBox;
    private PasswordField    txtPropertyValuePassword;
    private CheckBox         checkBoxValuePassword;
    public boolean           fileOrFolder;
    /**
     * Holds the newest tooltip: each branch replaces it when it creates a control, and later
     * updates reset its text from the description. In PASSWORD mode the masked field and the plain
     * box hold the same tooltip object.
     */
    private Tooltip       tooltip;
    /**
     * List view for the LIST type; its items mirror the stored '|'-separated value.
     */
    private ListView<String> listPropertyListView;
    /**
     * Accumulator for the '|'-joined list value. It is a field because the forEach lambdas in the
     * LIST handlers cannot assign a local variable, and each handler resets it to empty before
     * use.
     */
    private String valueToPass;
    /**
     * Defaults to true, so the one-argument constructor gives an editable cell. When false, text
     * fields become read-only, buttons are disabled or hidden, and the table is not editable.
     */
    private boolean propertyEditable=true;
    /**
     * Table for the SELECTIVE LIST type; its item list is the same list the table's handlers edit.
     */
    private TableView<CheckBoxTableEntry> tableViewSelectiveList;
    private GridPane gPane;
    /**
     * Property whose value the cell edits. updateItem replaces it on each call, and the handlers
     * read it when they run rather than capturing the item they were built for.
     */
    private ToolProperty object;
    /**
     * Type string of the layout now in the grid, compared ignoring case. It is null until the
     * first non-null item, which forces the first layout to be built.
     */
    private String shownType;
    
    /**
     * Builds an empty cell: controls are only created by updateItem, and editable decides whether
     * they accept changes.
     */
    public ToolPropertyImageListCell(ToolProperty object,boolean editable)
    {
	this.object = object;
	this.propertyEditable=editable;
		
    }
    
    /**
     * Same as the two-argument form, with editing left on.
     */
    public ToolPropertyImageListCell(ToolProperty object)
    {
	this.object = object;
	
    }

    /**
     * Keeps the grid and label, clears the value column when the type changes, then runs the
     * branch for the type. That branch creates any missing controls once and, on every call,
     * copies the value and description into them.
     */
    @Override
    protected void updateItem( ToolProperty item, boolean empty )
    {
	// Set first so the change listeners fired by the setText calls below compare against the new
	// item's value, and therefore show the refreshed text as saved (black).
	object = item;
	super.updateItem( item, empty );
	
	TextBoxHelper helper = new TextBoxHelper();
	// An empty row shows nothing. The grid and its controls stay in the fields and are reused by
	// the next item.
	if ( item == null )
	{
	    setText( null );
	    setGraphic( null );
	    return;
	}

	if ( lblPropertyName == null )
	{
	    lblPropertyName = new Label( item.getName() );
	} else
	{
	    lblPropertyName.setText( item.getName() );
	}
	
	// The grid and its label are built once per cell and reused. Later calls only change the
	// controls in columns 1 and 2.
	if(gPane==null){
		gPane = new GridPane();
		
		// Column 0 holds the name at a fixed 75 px, column 1 grows with the cell, and column 2 is
		// a fixed 30 px slot for a picker button or the password checkbox. Editors without a side
		// control span both columns 1 and 2.
		ColumnConstraints col1 = new ColumnConstraints();
		col1.setMinWidth(75.0);
		col1.setPrefWidth(75.0);
		col1.setMaxWidth(75.0);
		col1.setHgrow(Priority.NEVER);
		
		ColumnConstraints col2 = new ColumnConstraints();
		col2.setHgrow(Priority.ALWAYS);
		
		ColumnConstraints col3 = new ColumnConstraints();
		col3.setMinWidth(30.0);
		col3.setPrefWidth(30.0);
		col3.setMaxWidth(30.0);
		col3.setHgrow(Priority.NEVER);
		
		gPane.getColumnConstraints().addAll(col1,col2,col3);
		gPane.setHgap(5);
		gPane.setHgap(5);
		
		
	gPane.add(lblPropertyName, 0, 0);
	}
	// A new type, ignoring case, drops every control except the label and nulls the control
	// fields, so the matching branch rebuilds from scratch. For the same type the existing
	// controls are kept and only refreshed. The full string is compared, so FILE types with
	// different filter lists count as different.
	if ( !item.getType().equalsIgnoreCase( shownType ) )
	{
	    gPane.getChildren().retainAll( lblPropertyName );
	    txtPropertyValue = null;
	    txtPropertyValuePassword = null;
	    checkBoxValuePassword = null;
	    btnOpenFolder = null;
	    btnOpenFile = null;
	    choiceBox = null;
	    listPropertyListView = null;
	    tableViewSelectiveList = null;
	    shownType = item.getType();
	}
	// Only FOLDER, FILE and SELECT look at the part before ':'; the other types must match the
	// whole string, ignoring case. So "FILE:Images|*.png" gives ["FILE", "Images|*.png"], while
	// "STRING:x" matches no branch and leaves just the label.
	String[] typeParts = item.getType().split( ":" );
	if ( item.getType().toUpperCase().equals( "STRING" ) )
	{
		
	    if ( txtPropertyValue == null )
	    {
		// The list handed to AutoFillTextBox is fetched from the helper for the tool and its
		// project.
		Project pap = item.getTool().getProject();
		ObservableList paramList = helper.getParamList(pap,item.getTool(),null);
			
		txtPropertyValue = new AutoFillTextBox(paramList);
		txtPropertyValue.getTextField().setCharacterLimit(4.294967295E09);		
		tooltip = new Tooltip();
		tooltip.setText( item.getDescription() );
		tooltip.setGraphic( new ImageView( "com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png" ) );
		txtPropertyValue.setTooltip( tooltip );
		// Spans columns 1 and 2, since this layout has no side control.
		gPane.add(txtPropertyValue, 1, 0,2,1);
		// The change listener only colors the text; the Enter handler is what writes it to the
		// property.
		txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
		txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
		
	    }
	    // Runs on every update, so reusing the box for another STRING property replaces any
	    // unsaved text with that property's value.
	    txtPropertyValue.getTextField().setText( item.getValue() );
	    tooltip.setText( item.getDescription() );
	    txtPropertyValue.getTextField().setTooltip(tooltip);

	    choiceBox = null;
	    btnOpenFolder = null;
	    btnOpenFile = null;
	    txtPropertyValuePassword=null;
	    checkBoxValuePassword=null;txtPropertyValue.getTextField().setEditable(propertyEditable);
	    
	} else if ( item.getType().toUpperCase().equals( "PASSWORD" ) )
	{
	    
	    // The masked field sits alone in column 1 while the checkbox takes column 2.
	    if ( txtPropertyValuePassword == null )
	    {
		txtPropertyValuePassword = new PasswordField();
		
		tooltip = new Tooltip();
		tooltip.setText( item.getDescription() );
		tooltip.setGraphic( new ImageView( "com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png" ) );
		txtPropertyValuePassword.setTooltip( tooltip );
		gPane.add( txtPropertyValuePassword, 1, 0,1,1);
		txtPropertyValuePassword.textProperty().addListener(txtPropertyValuePassword_ChangeListener);
		txtPropertyValuePassword.setOnKeyPressed(txtPropertyValuePassword_OnKeyPressed);
	    }
	    txtPropertyValuePassword.setText( item.getValue() );
	    txtPropertyValuePassword.getTooltip().setText(item.getDescription());
	    // The plain box gets the same tooltip but is not added to the grid until the checkbox is
	    // ticked. Both controls receive the stored value here, and each has its own Enter handler
	    // to save.
	    if ( txtPropertyValue == null )
	    {
	    Project pap = item.getTool().getProject();
		ObservableList paramList = helper.getParamList(pap,item.getTool(),null);
			
		txtPropertyValue = new AutoFillTextBox(paramList);
		txtPropertyValue.getTextField().setCharacterLimit(4.294967295E09);	 
		txtPropertyValue.setTooltip( tooltip );
		txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
		txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
		
	    }
	    txtPropertyValue.getTextField().setText( item.getValue() );
	    txtPropertyValue.getTooltip().setText(item.getDescription());
	    if ( checkBoxValuePassword == null )
	    {
		checkBoxValuePassword = new CheckBox();
		
		HBox checkBoxHBox = new HBox(checkBoxValuePassword);
		checkBoxHBox.setAlignment(Pos.CENTER);
		gPane.add(checkBoxHBox, 2, 0,1,1);
		
		// toggles between the masked field and the plain text field
		checkBoxValuePassword.setOnAction(new EventHandler<ActionEvent>() {

		    @Override
		    public void handle(ActionEvent arg0) {
		        // Showing plain text copies the masked text across, which turns the box red when
		        // it differs from the stored value. Nothing is saved until Enter is pressed in the
		        // visible control.
		        if (checkBoxValuePassword.isSelected()){
		        	// Removing both first keeps the add below from putting a node into the grid
		        	// twice, which JavaFX rejects as a duplicate child.
		        	gPane.getChildren().removeAll(txtPropertyValuePassword, txtPropertyValue);
		        	 gPane.add(txtPropertyValue, 1, 0,1,1);
				 	txtPropertyValue.getTextField().setText(txtPropertyValuePassword.getText());
				 	checkBoxValuePassword.requestFocus();
		        }
		        else{
		        	gPane.getChildren().remove(txtPropertyValue);
		        	gPane.add(txtPropertyValuePassword, 1, 0,1,1);
				 	txtPropertyValuePassword.setText(txtPropertyValue.getText());
				 }
		    }
		});
		
	    }
	    choiceBox = null;
	    btnOpenFolder = null;
	    btnOpenFile = null;
	    // In read-only mode both fields stay visible but uneditable, and the checkbox is disabled
	    // so the view cannot be switched.
	    txtPropertyValuePassword.setEditable(propertyEditable);
	    txtPropertyValue.getTextField().setEditable(propertyEditable);
	    checkBoxValuePassword.setDisable(!propertyEditable);
	} else if ( item.getType().toUpperCase().equals( "INT" ) )
	{
	    
	    if ( txtPropertyValue == null )
	    {
	    	
    		Project pap = item.getTool().getProject();
    		ObservableList paramList = helper.getParamList(pap,item.getTool(),null);
    			
    		txtPropertyValue = new AutoFillTextBox(paramList);
    		txtPropertyValue.getTextField().setCharacterLimit(4.294967295E09);
		// accept only digits and a single decimal point that is not the first character
		txtPropertyValue.addEventFilter( KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>()
		{

		    @Override
		    public void handle( KeyEvent e )
		    {
			txtPropertyValue = (AutoFillTextBox) e.getSource();

			// Each typed character is checked against the current text: typing 1, '.', 5 gives
			// "1.5", while a second '.' or any letter is consumed. The test reads the whole text
			// rather than the caret position, so only a '.' typed into an empty box counts as
			// leading.
			if ( ! ( e.getCharacter().matches( "[0-9.]" ) ) )
			{
			    
			    e.consume();
			} else if ( txtPropertyValue.getText().contains( "." ) && e.getCharacter().matches( "[.]" ) )
			{
			    
			    e.consume();
			} else if ( txtPropertyValue.getText().length() == 0 && e.getCharacter().matches( "[.]" ) )
			{
			    
			    e.consume();
			}

		    }
		} );
		tooltip = new Tooltip();
		tooltip.setText( item.getDescription() );
		tooltip.setGraphic( new ImageView( "com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png" ) );
		txtPropertyValue.setTooltip( tooltip );

	
	// Spans columns 1 and 2, like the STRING layout.
	gPane.add( txtPropertyValue, 1, 0 ,2,1);
	txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
	txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);

	    }
	    txtPropertyValue.getTextField().setText( item.getValue() );
	    txtPropertyValue.getTooltip().setText(item.getDescription());
	    choiceBox = null;
	    btnOpenFolder = null;
	    btnOpenFile = null;
	    txtPropertyValuePassword=null;
	    checkBoxValuePassword=null;
	    txtPropertyValue.getTextField().setEditable(propertyEditable);
	    
	    
	} else if ( item.getType().toUpperCase().equals( "LIST" ) )
	{
	    
	    if ( listPropertyListView == null )
	    {
	    	
    		// The same list is passed to the add and edit dialogs; it is fetched once, when the
    		// list view is built.
    		Project pap = item.getTool().getProject();
    		ObservableList paramList = helper.getParamList(pap,item.getTool(),null);
    			
    		
    		tooltip = new Tooltip();
		
		listPropertyListView=new ListView();
		    tooltip.setText( item.getDescription() );
		    tooltip.setGraphic( new ImageView( "com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png" ) );
		    listPropertyListView.setTooltip( tooltip );
		   
		    GridPane gridPaneListEdit=new GridPane();
		    gridPaneListEdit.getChildren().clear();
		    
		    VBox vBox=new VBox();
		    Button addButton=new Button();
		    ImageView add_icon = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/add.png");	
		    addButton.setGraphic(add_icon);
	   	    addButton.setMinSize(30, 30);
	   	    addButton.setMaxSize(30, 30);
		    Button removeButton=new Button();
		    ImageView remove_icon = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/remove.png");
		    removeButton.setGraphic(remove_icon);
	   	    removeButton.setMinSize(30, 30);
	   	    removeButton.setMinSize(30, 30);
		    Button editButton=new Button();
		    ImageView edit_icon = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/rename.png");
		    editButton.setGraphic(edit_icon);
	   	    editButton.setMinSize(30, 30);
	   	    editButton.setMinSize(30, 30);
	   	    	   	    
	   	    // Read-only mode leaves the button column empty, and the buttons are also hidden
	   	    // further down.
	   	    if(this.propertyEditable){
	   	    	vBox.getChildren().setAll(addButton, editButton, removeButton);
	   	    }
	   	    
	   	    vBox.setSpacing(10);
	   	    VBox.setMargin(addButton, new Insets(5, 0, 0, 5));
	   	    VBox.setMargin(editButton, new Insets(0, 0, 0, 5));
	   	    VBox.setMargin(removeButton, new Insets(0, 0, 0, 5));
	   	    
	   	 // Stored list values end every item with '|', so items a and b are saved as "a|b|".
	   	 addButton.setOnMouseClicked((MouseEvent mouseEvent) -> {
	   	    try{
		   	    	valueToPass="";
			    	   Optional<String> value =MessageBox.showListValueAddDialog("Add New Value", "Enter the new value", "List Value", "", "Add",paramList);
			    	   if(value.isPresent()){
				    	   
			    		   	// several values may be entered at once, separated by ';'
			    		   	String fileListStr=value.get();
							// Example: input "x;;y;x" when y is already listed. The blank piece
							// shows one error, finalList becomes [x, y], then y is dropped with an
							// "Already Exists" error, and the list ends as [y, x], saved as
							// "y|x|". Pieces are tested trimmed but added as typed, and duplicate
							// checks are exact, so case matters.
							List<String> fileArr = Arrays.asList(fileListStr.split(";"));
							List<String> finalList=new ArrayList<String>();
							
							for (String temp : fileArr) {
								if (!temp.trim().equalsIgnoreCase("")) {
									if (!finalList.contains(temp))
										finalList.add(temp);
								} else {
									MessageBox.showErrorDialog("Empty Value", null, "Key value is Empty . Please type another.");
									continue;
								}
							}
							
							if(finalList.size()>0){
							
							listPropertyListView.getItems().stream().forEach(string -> {
								
								if (finalList.contains(string)) {
									finalList.remove(string);
									MessageBox.showErrorDialog("Already Exists", null, "Key Already Exists . Please type another.");
								}
							});
							
							listPropertyListView.getItems().addAll(finalList);
							listPropertyListView.getItems().stream().forEach(p -> {
								valueToPass=valueToPass+p+"|";
							});
							    object.setValue(valueToPass);
							    
					}
			    	   
			       }
		   	   }
		    	catch(Throwable exp){
		    		
		    	}
			   });
	   	    
	   	 // Cancelling the dialog leaves the Optional empty, so get() throws NoSuchElementException
	   	 // and the catch leaves the list unchanged. An edited value that equals any item ignoring
	   	 // case, the selected one included, or is empty shows an error and falls back to the
	   	 // selected item's old text.
	   	 editButton.setOnMouseClicked((MouseEvent mouseEvent) -> {
	   		   try{
   	    	   valueToPass="";
   	    	   if(listPropertyListView.getSelectionModel().getSelectedItem()!=null)
   	    	   {
	    	   Optional<String> value =MessageBox.showListValueAddDialog("Edit Value", "Edit the existing value", "New Value", listPropertyListView.getSelectionModel().getSelectedItem(), "Edit",paramList);
	    	   String editedValue = value.get();
					for(String temp : listPropertyListView.getItems()){
						if(editedValue.equalsIgnoreCase(temp) || editedValue.equalsIgnoreCase("")){
							MessageBox.showErrorDialog("List","Error","Cannot add duplicate values or Empty value");	
							editedValue= listPropertyListView.getSelectionModel().getSelectedItem();
							break;
						}
					}
	    	   listPropertyListView.getItems().remove(listPropertyListView.getSelectionModel().getSelectedIndex());
	    	   listPropertyListView.getItems().add(listPropertyListView.getSelectionModel().getSelectedIndex()+1,editedValue);
	  		    listPropertyListView.getItems().stream().forEach(p -> {
	   				valueToPass=valueToPass+p+"|";
	   			});
	    	    object.setValue(valueToPass);
   	    	   }  
		        }
	   		   catch (NoSuchElementException e){}
		   });
	   	    
	   	   // Removes the first item equal to the selection. With nothing selected, remove(null)
	   	   // finds nothing, and the value is still rebuilt from the list; emptying the list stores
	   	   // "".
	   	   removeButton.setOnMouseClicked((MouseEvent mouseEvent) -> {
		    		   valueToPass="";
		    		   String selectedItem = listPropertyListView.getSelectionModel().getSelectedItem();
		    		   listPropertyListView.getItems().remove(selectedItem);
		    		   listPropertyListView.getItems().stream().forEach(p -> {
		    				valueToPass=valueToPass+p+"|";
		    			});
		    		   object.setValue(valueToPass);
			   });
	   	    
	   	addButton.setVisible(this.propertyEditable);
	   	removeButton.setVisible(this.propertyEditable);
	   	editButton.setVisible(this.propertyEditable);
		    gridPaneListEdit.add(listPropertyListView,1,0);
		    gridPaneListEdit.add(vBox, 2, 0);
		    
		    
		    listPropertyListView.setMinHeight(100);
		    gridPaneListEdit.setMaxHeight(25);
		    gridPaneListEdit.setMaxWidth(200);
		    
		
	
	// The list and its buttons take only column 1; column 2 stays empty for this type.
	gPane.add( gridPaneListEdit, 1, 0 ,1,1);
	    choiceBox = null;
	    btnOpenFolder = null;
	    btnOpenFile = null;
	    txtPropertyValue = null;
	    txtPropertyValuePassword=null;

	    }
	    // Parses the stored value on every update. "a|b|" splits to [a, b] because split drops
	    // trailing empty strings, while "" would split to one empty item, which is why an empty
	    // value gets an empty list.
	    String content=item.getValue();
	    String values[]=content.split("\\|");
	    ObservableList<String> data;
		if (!content.isEmpty()) {
			data = FXCollections.observableArrayList(values);
		} else {
			data = FXCollections.observableArrayList();
		}
		listPropertyListView.getItems().clear();
		
	    // The button handlers read getItems() when they run, so they work on the list set here.
	    listPropertyListView.setItems(data);
	    listPropertyListView.getTooltip().setText(item.getDescription());
	    // Items are not edited inline; changes go through the buttons, which also write the value.
	    listPropertyListView.setEditable(false);
	} else if ( typeParts[0].toUpperCase().equals( "FOLDER" ) )
	{
	    
	    if ( txtPropertyValue == null )
	    {
	    	
    		Project pap = item.getTool().getProject();
    		ObservableList paramList = helper.getParamList(pap,item.getTool(),null);
    			
    		txtPropertyValue = new AutoFillTextBox(paramList);
    		txtPropertyValue.getTextField().setCharacterLimit(4.294967295E09);
		tooltip = new Tooltip();
		tooltip.setText( item.getDescription() );
		tooltip.setGraphic( new ImageView( "com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png" ) );
		txtPropertyValue.setTooltip( tooltip );
	
	// The box takes column 1 only, leaving column 2 for the folder button.
	gPane.add( txtPropertyValue, 1, 0,1,1);
	txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
	txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
	

	    }
	    txtPropertyValue.getTextField().setText( item.getValue() );
	    txtPropertyValue.getTextField().setTooltip(tooltip);
	    
	    txtPropertyValue.getTooltip().setText(item.getDescription());
	    
	    if ( btnOpenFolder == null )
	    {
		btnOpenFolder = new Button();
		ImageView imageviewDirOpen = new ImageView( "com/dormelor/tempo/workstation/ui/views/images/icons/16/open.png" );
		btnOpenFolder.setGraphic( imageviewDirOpen );
		gPane.add( btnOpenFolder, 2, 0,1,1);

		btnOpenFolder.setOnAction( new EventHandler<ActionEvent>()
		{

		    @Override
		    public void handle( ActionEvent event )
		    {
			DirectoryChooser directoryChooser = new DirectoryChooser();
			// the property the cell shows now, which may differ from the one the button was built for
			ToolProperty item = object;
			
				// The chooser opens at the stored path only when that path exists; otherwise it
				// uses its own default.
				if(item.getValue()!=null && !item.getValue().isEmpty()){
					File val=new File(item.getValue());
					if(val.exists()){
						directoryChooser.setInitialDirectory(val);
					}
				}
			
			// Opens with no owner window. A cancelled dialog returns null and changes nothing.
			File file = directoryChooser.showDialog( null );
			
			if ( file != null )
			{
			    // Setting the text first fires the change listener, which turns the box red
			    // because the text differs from the stored value. Saving and then resetting the
			    // style makes the chosen folder show as saved straight away.
			    txtPropertyValue.getTextField().setText( file.getPath() );
			    item.setValue(txtPropertyValue.getText());
				txtPropertyValue.setStyle("-fx-text-inner-color: black;");
				txtPropertyValue.getTooltip().setText(object.getDescription());
				
			}
		    }
		} );
	    }
	    choiceBox = null;
	    btnOpenFile = null;
	    txtPropertyValuePassword=null;
	    checkBoxValuePassword=null;txtPropertyValue.getTextField().setEditable(propertyEditable);
	    // Read-only mode keeps the box uneditable and disables the button.
	    btnOpenFolder.setDisable(!this.propertyEditable);
	} else if ( typeParts[0].toUpperCase().equals( "FILE" ) )
	{
	    
	    if ( txtPropertyValue == null )
	    {
	    	 
    		Project pap = item.getTool().getProject();
    		ObservableList paramList = helper.getParamList(pap,item.getTool(),null);
    			
    		txtPropertyValue = new AutoFillTextBox(paramList);
    		txtPropertyValue.getTextField().setCharacterLimit(4.294967295E09);
		tooltip = new Tooltip();
		tooltip.setText( item.getDescription() );
		tooltip.setGraphic( new ImageView( "com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png" ) );
		 txtPropertyValue.setTooltip( tooltip );
	
	gPane.add( txtPropertyValue, 1, 0,1,1);
	txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
	txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);

	    }
	    txtPropertyValue.getTextField().setText( item.getValue() );
	    txtPropertyValue.getTextField().setTooltip(tooltip);
	    txtPropertyValue.getTextField().getTooltip().setText(item.getDescription());
	    txtPropertyValue.getTooltip().setText(item.getDescription());
	    
	    if ( btnOpenFile == null )
	    {
		btnOpenFile = new Button();
		ImageView imageviewDirOpen = new ImageView( "com/dormelor/tempo/workstation/ui/views/images/icons/16/open.png" );
		btnOpenFile.setGraphic( imageviewDirOpen );
		gPane.add( btnOpenFile, 2, 0,1,1);
		btnOpenFile.setOnAction( new EventHandler<ActionEvent>()
		{

		    @Override
		    public void handle( ActionEvent event )
		    {
			FileChooser fileChooser = new FileChooser();
			// the property the cell shows now, which may differ from the one the button was built for
			ToolProperty item = object;
			String[] typeParts = object.getType().split( ":" );
			
			
				if(item.getValue()!=null && !item.getValue().isEmpty()){
					
					try{
					// Starts in the folder that holds the stored file, if that folder exists. A
					// value with no parent, or an invalid path, throws inside the try, and the
					// chooser keeps its default folder.
					File val=new File(Paths.get(item.getValue()).getParent().toString());
					if(val.exists()){
						fileChooser.setInitialDirectory(val);
					}
					}
					catch(Exception ex){
											}
				}
				
				// the part after ':' lists description|pattern pairs for the extension filters
				if(typeParts.length >1){
					   // Example: "FILE:Images|*.png|Text|*.txt" yields the filters (Images,
					   // *.png) and (Text, *.txt), with the loop advancing i twice per pass via
					   // ++i. An odd count drops the last piece, so "Images|*.png|Extra" gives one
					   // filter, and a bare "FILE" gives none.
					   String[] rightHalf = typeParts[1].split( "\\|" );
					   int len=rightHalf.length;
					   if (rightHalf.length%2!=0)
						{
							len=rightHalf.length-1;
						}
					   
					   for(int i=0;i<len;i++)
					   {
						   fileChooser.getExtensionFilters().add( new FileChooser.ExtensionFilter( rightHalf[i] , rightHalf[++i] ));
					   }
				   }
			
			File file = fileChooser.showOpenDialog( null );
			if ( file != null )
			{
			    // Same order as the folder picker: set the text, save it, then reset the red style
			    // the listener applied.
			    txtPropertyValue.getTextField().setText( file.getPath() );
			    item.setValue(txtPropertyValue.getText());
				txtPropertyValue.setStyle("-fx-text-inner-color: black;");
				txtPropertyValue.getTooltip().setText(object.getDescription());
				
				
			}
		    }
		} );
	    }
	    choiceBox = null;
	    btnOpenFolder = null;
	    txtPropertyValuePassword=null;
	    checkBoxValuePassword=null;txtPropertyValue.getTextField().setEditable(propertyEditable);
	    btnOpenFile.setDisable(!this.propertyEditable);
	}

	// A separate if rather than part of the chain above. "SELECTIVE LIST" fails it because only
	// the part before ':' is compared, so that type falls to the else-if below. Options follow ':'
	// and are split on '|', so "SELECT:low|mid|high" offers low, mid and high.
	if ( typeParts[0].toUpperCase().equals( "SELECT" ))
	{
	    // For a reused box, the value is read first because replacing the items may clear the
	    // selection, and the listeners below would write that back to the property; setValue then
	    // restores it.
	    if ( choiceBox != null && typeParts.length > 1 )
	    {
		String value = item.getValue();
		choiceBox.getItems().setAll( typeParts[1].split( "\\|" ) );
		choiceBox.setValue( value );
		choiceBox.getTooltip().setText( item.getDescription() );
	    }
	    if ( choiceBox == null )
	    {
		choiceBox=new ChoiceBox();
		// Both this listener and the value listener below write the choice to the property, so one
		// change writes the same value twice.
		choiceBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {

	           @Override
	           public void changed( ObservableValue<? extends String> observable, String oldValue, String newValue )
	           {
	        	   object.setValue(newValue);
	           }
	        });
		    tooltip = new Tooltip();
			tooltip.setText( item.getDescription() );
			tooltip.setGraphic( new ImageView( "com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png" ) );
			choiceBox.setTooltip( tooltip );
			
		    // Without an option list after ':', the box gets no items and is never added to the
		    // grid, so only the label shows.
		    if ( typeParts.length > 1 )
		    {
		       String[] rightHalf = typeParts[1].split( "\\|" );
		       choiceBox.getItems().addAll(rightHalf );
		        
		       choiceBox.valueProperty().addListener(new ChangeListener<String>() {
		           @Override
		           public void changed(ObservableValue ov, String initialValue, String finalValue) {
		        	   object.setValue(finalValue);
		           }
		       });
		     gPane.add(choiceBox, 1, 0,2,1);
		     // Selecting the stored value fires the listeners, which write that same value back to
		     // the property.
		     choiceBox.setValue(item.getValue());
			 choiceBox.getTooltip().setText(item.getDescription());
		    }

	    }
	    txtPropertyValue = null;
	    btnOpenFolder = null;
	    btnOpenFile = null;
	    txtPropertyValuePassword=null;
	    checkBoxValuePassword=null;choiceBox.setDisable(!this.propertyEditable);
	}
	 else if ( item.getType().toUpperCase().equals( "SELECTIVE LIST" ) )
	{

		// On reuse, the table's own list is cleared here and refilled at the end of this branch.
		// On the first build, a new list is made and becomes the table's items, so the handlers
		// created below keep working on the same list across updates.
		ObservableList<CheckBoxTableEntry> selectiveListObserverables = tableViewSelectiveList == null ? FXCollections.<CheckBoxTableEntry>observableArrayList() : tableViewSelectiveList.getItems();
		selectiveListObserverables.clear();
	    if ( tableViewSelectiveList== null )
	    {
	    	
	    tableViewSelectiveList = new TableView();
	    
		// the property value is stored as name[selected] entries joined by '|'
		StringBuilder valueBuilder = new StringBuilder();
		
    		tableViewSelectiveList.getColumns().clear();
	    
			TableColumn<CheckBoxTableEntry, Boolean> checkBoxColumn = new TableColumn<>();
			checkBoxColumn.setCellFactory((column) -> {
	            return new CheckBoxTableCell<>();

				
	        });
			
			
			// The factory makes a fresh boolean property each time a cell asks, seeded from the
			// entry. Its listener copies a toggle into the entry, empties the shared builder and
			// rebuilds the whole value from every row. Example: with rows red[true] and
			// blue[false], ticking blue stores "red[true]|blue[true]".
			checkBoxColumn.setCellValueFactory((cellData) ->
			{
			    SimpleBooleanProperty simpleBooleanProperty = new SimpleBooleanProperty( cellData.getValue().selected );

			    simpleBooleanProperty.addListener( new ChangeListener<Boolean>()
			    {

				@Override
				public void changed( ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue )
				{
				    cellData.getValue().selected = newValue;
				    String delim = "";
				    valueBuilder.setLength( 0 ); 

					for ( CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables )
				    {
				    	valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[").append(checkBoxTableEntry.selected.toString()).append("]");
				 
					delim = "|";
				    }

					object.setValue( valueBuilder.toString() );
					System.out.println( object.getValue() );
				}
			    } );
			    return simpleBooleanProperty;
			    
			} );
			checkBoxColumn.setMinWidth(25);
			checkBoxColumn.setMaxWidth(25);
			tableViewSelectiveList.getColumns().add(checkBoxColumn);
			
			
			
			TableColumn<CheckBoxTableEntry, String> nameColumn = new TableColumn<>();
			nameColumn.setCellFactory(TextFieldTableCell.forTableColumn());
			
			nameColumn.setCellValueFactory((cellData) ->
			{
			    SimpleStringProperty simpleStringProperty = new SimpleStringProperty( cellData.getValue().name );
			    return simpleStringProperty;
			} );
			tableViewSelectiveList.getColumns().add(nameColumn);
			
			// A new name is rejected when it matches any row ignoring case and surrounding spaces
			// (the edited row included), equals the old name, or is blank. An accepted name is
			// stored as typed, untrimmed, and the value is rebuilt from all rows.
			nameColumn.setOnEditCommit( (editEvent) ->
			{
			    boolean duplicate = false;
			    for ( CheckBoxTableEntry selectiveList : selectiveListObserverables)
			    {
				if ( selectiveList.name.trim().equalsIgnoreCase( editEvent.getNewValue().trim() )
				        || editEvent.getNewValue().toString().trim().equalsIgnoreCase( editEvent.getOldValue().toString().trim() )
				        || editEvent.getNewValue().toString().trim().equalsIgnoreCase( "" ) )
				{
				    duplicate = true;
				    break;
				}
			    }
			    if ( !duplicate )
			    {
				editEvent.getRowValue().name = editEvent.getNewValue();
				String delim = "";
				valueBuilder.setLength(0);
				for ( CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables )
			    {
			    	valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[").append(checkBoxTableEntry.selected.toString()).append("]");
			    	delim = "|";
			    }

				object.setValue( valueBuilder.toString());
				System.out.println( object.getValue() );
			    } else
			    {
				MessageBox.showErrorDialog( "Already Exists or Empty value", null, "Key Already Exists or value is empty. Please type another." );
				// hiding and showing the column forces the cells to refresh
				tableViewSelectiveList.getColumns().get( 0 ).setVisible( false );
				tableViewSelectiveList.getColumns().get( 0 ).setVisible( true );
			    }
			} );
			
	tableViewSelectiveList.setItems( selectiveListObserverables );
	
	
		

		VBox vBox=new VBox();
	    Button addButton=new Button();
	    ImageView addButtonImg = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/add.png");	
	    addButton.setGraphic(addButtonImg);
   	    addButton.setMinSize(30, 30);
   	    addButton.setMaxSize(30, 30);
	    Button removeButton=new Button();
	    ImageView removeButtonImg = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/remove.png");
	    removeButton.setGraphic(removeButtonImg);
   	    removeButton.setMinSize(30, 30);
   	    removeButton.setMaxSize(30, 30);
   	    vBox.getChildren().setAll(addButton, removeButton);
   	    vBox.setSpacing(5);
   	 vBox.setAlignment(Pos.CENTER);
   	    
   	    VBox.setMargin(addButton, new Insets(0, 0, 0, 5));
   	    VBox.setMargin(removeButton, new Insets(0, 0, 0, 5));
   	    
   	 // Unlike the other handlers, this one appends to the stored string instead of rebuilding it.
   	 // Value "red[true]" plus a new unchecked green becomes "red[true]|green[false]", and an empty
   	 // value gets no leading '|'. The duplicate test trims the new name but not the existing ones.
   	 addButton.setOnMouseClicked((MouseEvent mouseEvent) -> {
   		
	    	  Optional<Pair<String, Boolean>> checkBoxSelectResult = MessageBox.showCheckBoxListAddDialog("Add Selective List Property Value", "Add List Content", "Property Value", "Selected");
			    if ( checkBoxSelectResult.isPresent() )
			    {
				    Pair<String, Boolean> result = checkBoxSelectResult.get();
				    if ( !selectiveListObserverables.stream().anyMatch( p -> p.name.equalsIgnoreCase( result.getKey().trim() ) ) )
				    {
					if(!result.getKey().trim().equalsIgnoreCase("")){
					selectiveListObserverables.add( new CheckBoxTableEntry( result.getKey(), result.getValue() ) );
					String oldValue=object.getValue();
					String delim="";
					if(!oldValue.isEmpty()){
						delim="|";
						
						}
					object.setValue(oldValue+delim+result.getKey()+"["+result.getValue().toString()+"]");
					
					
					System.out.println( object.getValue() );
				    } else
				    {
					MessageBox.showErrorDialog( "Empty Value", null, "Key can't be empty. Please type another." );
				    }
				    } else
				    {
					MessageBox.showErrorDialog( "Already Exists", null, "Key Already Exists. Please type another." );
				    }
			    }
	        
				// Runs even when the dialog is cancelled or the name is rejected, and selects the
				// last row.
				tableViewSelectiveList.getSelectionModel().select( selectiveListObserverables.size() - 1 );
	    });
   	    
   	   // With no selection, remove(null) removes nothing. The value is rebuilt either way, in the
   	   // same name[flag] form the checkbox listener uses.
   	   removeButton.setOnMouseClicked((MouseEvent mouseEvent) -> {
		    		    CheckBoxTableEntry selectedItem = tableViewSelectiveList.getSelectionModel().getSelectedItem();
		    		    selectiveListObserverables.remove(selectedItem);
		    		    
		    		   String delim="";
		    		    valueBuilder.setLength( 0 );
		    		   for ( CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables )
				    {
				    	valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[").append(checkBoxTableEntry.selected.toString()).append("]");
				    	delim = "|";
				    }

					object.setValue( valueBuilder.toString() );
					System.out.println( object.getValue() );
				  
					
			   });
		
	// Fixed 100 px height. The constrained resize policy makes the columns share the table width,
	// so the name column takes what the 25 px checkbox column leaves.
	tableViewSelectiveList.setMinHeight(100);
	tableViewSelectiveList.setMaxHeight(100);
	tableViewSelectiveList.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
	// Turning editing off locks both the checkboxes and the name cells, and the buttons are
	// hidden.
	tableViewSelectiveList.setEditable(propertyEditable);
	addButton.setVisible(this.propertyEditable);
   	removeButton.setVisible(this.propertyEditable);
	
	// hides the table header once it has been laid out
	 tableViewSelectiveList.widthProperty().addListener((ChangeListener) (observable, oldValue, newValue) ->
		 {
             // The lookup returns null until the header exists, so the check runs again on each
             // width change. Once the header is hidden, the isVisible test makes later calls do
             // nothing.
             Pane header = (Pane) tableViewSelectiveList.lookup("TableHeaderRow");
             if (header!=null && header.isVisible()) {
                 header.setMaxHeight(0);
                 header.setMinHeight(0);
                 header.setPrefHeight(0);
                 header.setVisible(false);
                 header.setManaged(false);
             }
         });
	
	
	GridPane gridPaneListEdit=new GridPane();
	gridPaneListEdit.add(tableViewSelectiveList, 1, 0);
	gridPaneListEdit.add(vBox, 2, 0);
	gridPaneListEdit.setMaxHeight(25);
	gridPaneListEdit.setMaxWidth(200);

	// Spans columns 1 and 2; the add and remove buttons sit inside the inner grid instead of in
	// column 2.
	gPane.add(gridPaneListEdit, 1, 0 ,2,1);
	}
	choiceBox = null;
    btnOpenFolder = null;
    btnOpenFile = null;
    txtPropertyValue = null;
    txtPropertyValuePassword=null;
    listPropertyListView=null;
    checkBoxValuePassword=null;
    // Rows are parsed from the stored value on each update into the table's list, emptied at the
    // top of this branch.
    if(item.getValue()!= null && !item.getValue().isEmpty()){
    	String[] checkBoxTableVals=item.getValue().split("\\|");
		for(String checkTableVal: checkBoxTableVals){
			// Each entry has the form name[flag], so "alpha[true]|beta[false]" gives alpha checked
			// and beta unchecked. The closing bracket is cut off, and any flag other than "true"
			// (ignoring case) reads as false. An entry without '[' is skipped.
			String[] arr=checkTableVal.split("\\[");
			if(arr.length > 1){
			    String isSelected=arr[1].substring(0, arr[1].length()-1);
			    CheckBoxTableEntry checkBoxSelect = new CheckBoxTableEntry(arr[0],Boolean.valueOf(isSelected));
			    selectiveListObserverables.add( checkBoxSelect );
			}
		}
    }
    }
      	
	    setText( null );
	    // The same grid object is set as the graphic on each update; only its value column changes
	    // between items.
	    setGraphic( gPane );
	    
    

    }
   
    
    /**
     * One listener instance is attached to every text box this cell builds, and it acts on
     * whichever box the field holds when it fires. Text that differs from the stored value turns
     * red with a hint to press Enter, and it returns to black with the description once the two
     * match again, for example after a change is typed and then deleted.
     */
    ChangeListener<String> txtPropertyValue_ChangeListener = new ChangeListener<String>() {

	    @Override
	    public void changed(ObservableValue<? extends String> observable, String oldValue,String newValue) {
	    	if (newValue.equals(object.getValue())) {
		    	txtPropertyValue.setStyle("-fx-text-inner-color: black;");
		    	txtPropertyValue.getTooltip().setText(object.getDescription());
		    	
	        } else {
		    	txtPropertyValue.setStyle("-fx-text-inner-color: red;");
		    	txtPropertyValue.getTooltip().setText("Hit ENTER to save");
	        }
	    }
	};
	
	/**
	 * The only place where text typed into the box is saved; the folder and file choosers save on
	 * their own.
	 */
	EventHandler<KeyEvent> txtPropertyValue_OnKeyPressed = new EventHandler<KeyEvent>() {

	    @Override
	    public void handle( KeyEvent event )
	    {
		if ( event.getCode() == KeyCode.ENTER )
		{
		    object.setValue( txtPropertyValue.getText() );
		    txtPropertyValue.setStyle( "-fx-text-inner-color: black;" );
		    txtPropertyValue.getTooltip().setText( object.getDescription() );
		    
		}
	    }
	};
	
	
	/**
	 * Same coloring for the masked field, compared with the same stored value.
	 */
	ChangeListener<String> txtPropertyValuePassword_ChangeListener = new ChangeListener<String>() {

	    @Override
	    public void changed(ObservableValue<? extends String> observable, String oldValue,String newValue) {
	    	if (newValue.equals(object.getValue())) {
	    		txtPropertyValuePassword.setStyle("-fx-text-inner-color: black;");
	    		txtPropertyValuePassword.getTooltip().setText(object.getDescription());
		    	
	        } else {
	        	txtPropertyValuePassword.setStyle("-fx-text-inner-color: red;");
	        	txtPropertyValuePassword.getTooltip().setText("Hit ENTER to save");
	        }
	    }
	};
	
	/**
	 * Saves the masked text on Enter; the plain box's own Enter handler saves when plain text is
	 * shown instead.
	 */
	EventHandler<KeyEvent> txtPropertyValuePassword_OnKeyPressed = new EventHandler<KeyEvent>() {

	    @Override
	    public void handle( KeyEvent event )
	    {
		if ( event.getCode() == KeyCode.ENTER )
		{
		    object.setValue( txtPropertyValuePassword.getText() );
		    txtPropertyValuePassword.setStyle( "-fx-text-inner-color: black;" );
		    txtPropertyValuePassword.getTooltip().setText( object.getDescription() );
		    
		    
		}
	    }
	};
    /**
     * One row of the SELECTIVE LIST table. The checkbox listener and the name editor change its
     * fields in place, and the stored value is rebuilt from them as name[selected] entries.
     */
    class CheckBoxTableEntry
    {
		Boolean selected;
		String name;
		
		public CheckBoxTableEntry(String name, boolean selected)
		{
		    this.selected = selected;
		    this.name = name;
		}
    }

  

}
