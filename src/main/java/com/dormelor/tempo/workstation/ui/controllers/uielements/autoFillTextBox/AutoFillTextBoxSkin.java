/*
 * Skins an auto-fill control by showing its validated text field as the node and placing the
 * control's list view in an auto-hiding popup below it. Each text change runs changed(), which
 * tracks the segment that starts at a '{' under the caret. In STARTS_WITH style it keeps the data
 * items whose lowercase text starts with that segment, sorts them and sets them on the list view,
 * and the items listener then shows or hides the popup. Down in the field moves focus into the
 * list, and Enter there calls selectList, which puts the chosen item between the text saved before
 * and after the brace. firstPart, lastPart, bracketPosition and toCompare carry this state from
 * changed() to selectList, and dispose() detaches the listeners and handlers that the constructor
 * installed.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox;

import com.dormelor.tempo.workstation.ui.controllers.uielements.validatedTextBox.ValidatedTextField;

import java.util.Comparator;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.control.Skin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Popup;
import javafx.stage.Window;

public class AutoFillTextBoxSkin<T> implements Skin<AutoFillTextBox<T>>, ChangeListener<String>, EventHandler<Event> {

    /**
     * Extra vertical offset, in pixels, added to the popup's screen y in showPopup.
     */
    private static final int TITLE_HEIGHT = 28;
    private final ListView<T> listview;
    private final ValidatedTextField textbox;
    private final AutoFillTextBox<T> autofillTextbox;
    private final ObservableList<T> data;
    private final Popup popup;
    /**
     * Kept as fields so dispose() can remove exactly the listener objects that the constructor
     * registered.
     */
    private final ChangeListener itemsListener;
    private final ChangeListener<T> selectionListener;
    private final ChangeListener<Boolean> focusListener;
    /**
     * When true, the next non-empty items change skips showing the popup and clears the flag.
     */
    private boolean resetList = false;
    private int caretPos = 0;
    /**
     * Field text captured by the selection listener on the first selection from a filtered list;
     * selectList empties it again.
     */
    private String temporaryTxt = "";
    /**
     * Text before and after the '{' found under the caret, kept so selectList can put the chosen
     * item between them.
     */
    private String firstPart = "";
    private String lastPart = "";
    /**
     * Set once a '{' is found under the caret; from then on changed() rebuilds toCompare from
     * bracketPosition.
     */
    private boolean flag = false;
    private int bracketPosition = -1;
    private String fullContent = "";

    /**
     * Prefix that data items are matched against, lowercased in changed(); Backspace in the list
     * sets it to a single space.
     */
    private String toCompare;

    /**
     * Returns null when the control has no scene, because getScene() then yields null and the
     * dereference throws into the catch.
     */
    public Window getWindow() {
        try {
            return autofillTextbox.getScene().getWindow();
        } catch (Exception exp) {
            return null;
        }

    }

    /**
     * Registers the list listeners first, then the field handlers, then builds the popup that
     * takes the list view as its content. The listeners read textbox and data only when they fire,
     * so they can be registered before those fields are assigned.
     */
    public AutoFillTextBoxSkin(AutoFillTextBox<T> text) {
        autofillTextbox = text;
        listview = text.getListview();
        // In filter mode the list starts out holding the full data list.
        if (text.getFilterMode()) {
            listview.setItems(text.getData());
        }
        listview.itemsProperty().addListener(itemsListener = new ChangeListener() {
            @Override
            public void changed(ObservableValue ov, Object t, Object t1) {
                // Clearing the selection first means a new item list never keeps a stale
                // selection.
                listview.getSelectionModel().clearSelection();
                //Popup will be shown only if there are items to show
                if (listview.getItems() != null && listview.getItems().size() > 0) {
                    if (!resetList) {
                        showPopup();
                    } else {
                        resetList = false;
                    }
                } else {
                    hidePopup();
                }
            }
        });
        // On a real selection, stores the field text once per filtered list and re-registers the
        // skin as the text listener; removing it first keeps it from being added twice.
        listview.getSelectionModel().selectedItemProperty().addListener(selectionListener = new ChangeListener<T>() {

            @Override
            public void changed(ObservableValue<? extends T> ov, T t, T newValue) {
                if (newValue != null) {
                    String prev = null;
                    if (temporaryTxt.length() <= 0 && listview.getItems().size() != data.size()) {
                        temporaryTxt = textbox.getText();
                    }
                    prev = temporaryTxt;
                    textbox.textProperty().removeListener(AutoFillTextBoxSkin.this);
                    textbox.textProperty().addListener(AutoFillTextBoxSkin.this);
                }
            }
        });
        listview.setOnMouseReleased(this);
        listview.setOnKeyReleased(this);
        textbox = text.getTextField();
        textbox.setOnKeyPressed(this);
        textbox.textProperty().addListener(this);
        textbox.focusedProperty().addListener(focusListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean prevFocus, Boolean nowHasFocus) {
                // Every focus change moves the caret to the end; only gaining focus opens the
                // popup.
                textbox.end();
                if (!prevFocus && nowHasFocus) {
                    showPopup();
                }
            }
        });
        popup = new Popup();
        // Auto-hide closes the popup on a click elsewhere, and because that click is not consumed
        // it still reaches the node underneath.
        popup.setAutoHide(true);
        popup.getContent().add(listview);
        popup.setConsumeAutoHidingEvents(false);
        data = text.getData();
    }

    /**
     * When no item is selected the text is left alone, but the action event still fires and the
     * caret still moves.
     */
    public void selectList() {
        Object item = listview.getSelectionModel().getSelectedItem();
        if (null != item) {
            textbox.requestFocus();
            textbox.requestLayout();
            // Example: with firstPart "cd " and lastPart "x", picking "{env.HOST}" sets the text
            // to "cd {env.HOST}x", so the item replaces the '{' that started the match.
            textbox.setText(firstPart + item.toString() + lastPart);
            temporaryTxt = "";
            hidePopup();
        }
        textbox.fireEvent(new ActionEvent());
        textbox.selectPositionCaret(caretPos);
        // end() leaves the caret after the last character, whatever selection the previous call
        // made.
        textbox.end();
        caretPos = 0;
    }

    /**
     * Only key presses from the field and key releases from the list are acted on; other events
     * fall through both branches.
     */
    @Override
    public void handle(Event evt) {

        if (evt.getEventType() == KeyEvent.KEY_PRESSED) {
            KeyEvent keyEvent = (KeyEvent) evt;

            if (keyEvent.getSource() == textbox) {
                // When the popup is open, Down moves focus to the list and selects the first item,
                // which triggers the selection listener; otherwise it opens the popup.
                if (keyEvent.getCode() == KeyCode.DOWN) {
                    if (popup.isShowing()) {
                        listview.requestFocus();
                        listview.getSelectionModel().select(0);
                    } else {
                        showPopup();
                    }
                }
            }
        } else if (evt.getEventType() == KeyEvent.KEY_RELEASED) {
            KeyEvent keyEvent = (KeyEvent) evt;
            if (keyEvent.getSource() == listview) {
                // selectList hides the popup only when an item is selected, so this extra hide
                // covers Enter with no selection.
                if (keyEvent.getCode() == KeyCode.ENTER) {
                    selectList();
                    hidePopup();
                }
                if (keyEvent.getCode() == KeyCode.ESCAPE) {
                    hidePopup();

                }
                if (keyEvent.getCode() == KeyCode.BACK_SPACE) {
                    hidePopup();
                    // The space stays the match prefix until changed() rebuilds toCompare from the
                    // tracked brace.
                    toCompare = " ";

                }
            }
        }
    }

    /**
     * Returns without showing anything when the list is empty; otherwise it sizes the list to the
     * field before showing the popup.
     */
    public void showPopup() {
        //If there are no items, then popup shouldn't be shown.
        if (listview.getItems().isEmpty()) {
            return;
        }

        listview.setPrefWidth(textbox.getWidth());
        // Width follows the text field. More than seven items caps the height at 168. Otherwise
        // the height is 24 per item, so 3 items give 72.
        if (listview.getItems().size() > 7) {
            listview.setPrefHeight(168);
        } else {
            listview.setPrefHeight(listview.getItems().size() * 24);
        }
        // The screen position is the window origin plus the scene's offset in the window plus the
        // field's scene position, with TITLE_HEIGHT added to y. Example: window (100, 50), scene
        // (0, 0) and field (20, 40) give (120, 118). A missing window throws NullPointerException,
        // which is swallowed, so the popup stays hidden.
        try {
            popup.show(getWindow(), getWindow().getX() + textbox.localToScene(0.0, 0.0).getX() + textbox.getScene().getX(),
                    getWindow().getY() + textbox.localToScene(0.0, 0.0).getY() + textbox.getScene().getY() + TITLE_HEIGHT);
        } catch (NullPointerException npe) {
        }
        // Reseting to remove the selected item and focus
        listview.getSelectionModel().clearSelection();
        listview.getFocusModel().focus(-1);
    }

    /**
     * Hiding always returns focus to the field, so a list that held focus gives it back.
     */
    public void hidePopup() {
        popup.hide();
        textbox.requestFocus();
    }
    //AutoCompletion for text

    @Override
    public void changed(ObservableValue<? extends String> ov, String oldVal, String newVal) {

        // Null or empty text returns at once and leaves the list and popup as they were.
        if (newVal == null || newVal.equals("")) {
            return;
        }
        int cursorposi = textbox.getCaretPosition();
        // A '{' at the caret index starts a new match: the text before it becomes firstPart and
        // the text after it becomes lastPart.
        if (newVal.length() > cursorposi && newVal.toCharArray()[cursorposi] == '{') {

            fullContent = newVal;
            bracketPosition = cursorposi;
            firstPart = fullContent.substring(0, bracketPosition);
            if (cursorposi < newVal.length()) {
                lastPart = fullContent.substring(cursorposi + 1, newVal.length());
            } else {
                lastPart = fullContent.substring(bracketPosition, fullContent.length() - 1);
            }
            flag = true;
        }
        // While a brace is tracked, toCompare runs from the brace through the character at the
        // caret. Example: a brace at 2 and the text "x {en" with the caret at 4 give "{en", which
        // matches "{env.HOST}" and "{env}".
        if (flag && cursorposi >= bracketPosition && newVal.length() > cursorposi && newVal.toCharArray()[cursorposi] != '}') {

            String middlePart = newVal.substring(bracketPosition, cursorposi + 1);
            toCompare = middlePart;
        }
        try {
            int limit = 0;
            if (newVal.length() > 0) {
                ObservableList<T> list = FXCollections.observableArrayList();
                String compare = toCompare.toLowerCase();
                // Only STARTS_WITH fills the list; with any other style it stays empty.
                if (autofillTextbox.getFilterStyle() == AutoFillTextBox.FilterStyle.STARTS_WITH) {
                    for (T dat : data) {
                        String str = dat.toString().toLowerCase();
                        if (str.startsWith(compare)) {
                            list.add(dat);
                            limit++;
                        }
                        // Stops once the match count reaches the list limit, so a limit of 5 keeps
                        // the first five matches in data order.
                        if (limit == autofillTextbox.getListLimit()) {
                            break;
                        }
                    }
                    if (list.isEmpty()) {
                        hidePopup();
                    }
                }

                // If the list view already holds the same items, the popup is only re-shown; a new
                // list is set only when the matches differ.
                if (listview.getItems().containsAll(list)
                        && listview.getItems().size() == list.size()
                        && listview.getItems() != null) { // compare with existing item and new filtered item and Update only if it does not match.
                    showPopup();
                } else {

                    //sorting
                    FXCollections.sort(list, new Comparator<T>() {
                        @Override
                        public int compare(T o1, T o2) {
                            String o1Str = o1.toString();
                            return o1Str.compareTo(o2.toString());
                        }
                    });
                    // Setting the items fires the items listener, which shows the popup for a
                    // non-empty list and hides it for an empty one.
                    listview.setItems(list);
                }
            } else if (autofillTextbox.getFilterMode()) {
                listview.setItems(data);
            } else {
                listview.setItems(null);
            }
        } catch (Exception exp) {
            hidePopup(); // some thing went wrong,just hide the popup
        }
    }

    /**
     * Removes this skin's listeners from the field and list. A replacing skin is built before this
     * runs, so each handler is cleared only while it is still this skin, and the items are kept.
     */
    public void dispose() {
        textbox.textProperty().removeListener(this);
        textbox.focusedProperty().removeListener(focusListener);
        if (textbox.getOnKeyPressed() == this) {
            textbox.setOnKeyPressed(null);
        }
        listview.itemsProperty().removeListener(itemsListener);
        listview.getSelectionModel().selectedItemProperty().removeListener(selectionListener);
        if (listview.getOnMouseReleased() == this) {
            listview.setOnMouseReleased(null);
        }
        if (listview.getOnKeyReleased() == this) {
            listview.setOnKeyReleased(null);
        }
    }

    @Override
    public Node getNode() {
        return textbox;
    }

    @Override
    public AutoFillTextBox<T> getSkinnable() {
        return autofillTextbox;
    }

}
