/*
 * Turns six single-character EditText boxes into one two-factor code entry. The text watcher on
 * each box moves focus forward after a digit and spreads a pasted six-digit string across all
 * boxes. The key listener handles backspace by moving back, and the focus listener reports focus
 * to the callback and redirects an empty box to the first empty one. Callers read the result
 * through getText, isValid, length and isEmpty. The constructor wires all listeners before
 * clearing, so the first clear already runs through them.
 */
package com.pelsavio.directpass.views;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavio.directpass.databinding.OtpInputBox2faBinding;
import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

public class TwoFactorAuthInputBox {

  private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(TwoFactorAuthInputBox.class), "[2FA][InputBox] ");
  OtpInputBox2faBinding ui;
  Activity activity;
  OnInputBoxEventListener callback;

  /**
   * Fired whenever any of the six boxes gains focus, never on focus loss.
   */
  public interface OnInputBoxEventListener {
    void onGetFocus();
  }

  /**
   * Ends by clearing, which leaves every box empty and focus on box 1.
   */
  public TwoFactorAuthInputBox(Activity context, OtpInputBox2faBinding ui, OnInputBoxEventListener callback) {
    this.ui = ui;
    this.activity = context;
    this.callback = callback;

    setupEventHandlers();
    clear();
  }

  /**
   * Takes a string the watcher has already checked is exactly six digits, for example "482913"
   * puts "4" in box 1 through "3" in box 6. Each setText fires that box's own watcher, which moves
   * focus forward, and the final request leaves focus on box 6.
   */
  private void fillinSixDigits(@NonNull String sixDigits) {
    if (sixDigits.length() != 6) {
      return;
    }

    // clear first so that only the pasted digits remain in the boxes
    clear();

    ui.inputBox1.setText(sixDigits.substring(0, 1));
    ui.inputBox2.setText(sixDigits.substring(1, 2));
    ui.inputBox3.setText(sixDigits.substring(2, 3));
    ui.inputBox4.setText(sixDigits.substring(3, 4));
    ui.inputBox5.setText(sixDigits.substring(4, 5));
    ui.inputBox6.setText(sixDigits.substring(5, 6));
    ui.inputBox6.requestFocus();
  }

  /**
   * Accepts exactly one character that is a digit, for example "7" passes while "", "12" and "a"
   * fail.
   */
  private boolean isValidVal(@NonNull EditText box) {
    String inputVal = box.getText().toString();
    if (TextUtils.isEmpty(inputVal)) {
      return false;
    }
    // only a single character per box
    if (inputVal.length() > 1) {
      return false;
    }

    // check invalid non-numeric character
    if (!TextUtils.isDigitsOnly(inputVal)) {
      return false;
    }

    // not allow ‘.’
    return TextUtils.indexOf(inputVal, '.') == -1;
  }

  /**
   * Box 6 has no next box and box 1 has no previous box, so the watcher and key listener for those
   * boxes treat the end of the row specially.
   */
  private void setupEventHandlers() {
    ui.inputBox1.addTextChangedListener(new GenericTextWatcher(ui.inputBox1, ui.inputBox2));
    ui.inputBox2.addTextChangedListener(new GenericTextWatcher(ui.inputBox2, ui.inputBox3));
    ui.inputBox3.addTextChangedListener(new GenericTextWatcher(ui.inputBox3, ui.inputBox4));
    ui.inputBox4.addTextChangedListener(new GenericTextWatcher(ui.inputBox4, ui.inputBox5));
    ui.inputBox5.addTextChangedListener(new GenericTextWatcher(ui.inputBox5, ui.inputBox6));
    ui.inputBox6.addTextChangedListener(new GenericTextWatcher(ui.inputBox6, null));

    ui.inputBox1.setOnKeyListener(new GenericKeyEvent(ui.inputBox1, null));
    ui.inputBox2.setOnKeyListener(new GenericKeyEvent(ui.inputBox2, ui.inputBox1));
    ui.inputBox3.setOnKeyListener(new GenericKeyEvent(ui.inputBox3, ui.inputBox2));
    ui.inputBox4.setOnKeyListener(new GenericKeyEvent(ui.inputBox4, ui.inputBox3));
    ui.inputBox5.setOnKeyListener(new GenericKeyEvent(ui.inputBox5, ui.inputBox4));
    ui.inputBox6.setOnKeyListener(new GenericKeyEvent(ui.inputBox6, ui.inputBox5));

    ui.inputBox1.setOnFocusChangeListener(new FocusChangeListener(callback));
    ui.inputBox2.setOnFocusChangeListener(new FocusChangeListener(callback));
    ui.inputBox3.setOnFocusChangeListener(new FocusChangeListener(callback));
    ui.inputBox4.setOnFocusChangeListener(new FocusChangeListener(callback));
    ui.inputBox5.setOnFocusChangeListener(new FocusChangeListener(callback));
    ui.inputBox6.setOnFocusChangeListener(new FocusChangeListener(callback));

    disableContextMenu(ui.inputBox1);
    disableContextMenu(ui.inputBox2);
    disableContextMenu(ui.inputBox3);
    disableContextMenu(ui.inputBox4);
    disableContextMenu(ui.inputBox5);
    disableContextMenu(ui.inputBox6);

  }

  /**
   * Emptying a box fires its watcher, which empties it again and requests focus on it. The closing
   * requestFocus is what leaves the caret on box 1.
   */
  public void clear() {
    ui.inputBox1.setText("");
    ui.inputBox2.setText("");
    ui.inputBox3.setText("");
    ui.inputBox4.setText("");
    ui.inputBox5.setText("");
    ui.inputBox6.setText("");
    ui.inputBox1.requestFocus();
  }

  /**
   * Empty boxes add nothing, so a partial entry gives a shorter string. For example, digits only
   * in boxes 1 and 2 give "12".
   */
  public String getText() {
    return String.format("%s%s%s%s%s%s", ui.inputBox1.getText(), ui.inputBox2.getText(),
        ui.inputBox3.getText(), ui.inputBox4.getText(), ui.inputBox5.getText(),
        ui.inputBox6.getText());
  }

  /**
   * True only when all six boxes are empty.
   */
  public boolean isEmpty() {
    return TextUtils.isEmpty(getText());
  }

  /**
   * One instance per box, all sharing the same callback.
   */
  private class FocusChangeListener implements View.OnFocusChangeListener {

    private OnInputBoxEventListener callback;

    public FocusChangeListener(OnInputBoxEventListener callback) {
      this.callback = callback;
    }

    /**
     * A focused box that already holds text keeps focus, so a filled digit can still be edited.
     * For an empty box, focus jumps to the first empty box. For example, with boxes 1 and 2
     * filled, tapping box 5 moves focus to box 3.
     */
    private void locateAvailableBox(@NonNull EditText currentBoxBeenFocused) {
      if (!TextUtils.isEmpty(currentBoxBeenFocused.getText())) {
        return;
      }
      if (TextUtils.isEmpty(ui.inputBox1.getText().toString())) {
        Log.debug("[focus] but box1 is empty, go to box1");
        ui.inputBox1.requestFocus();
      }
      else if (TextUtils.isEmpty(ui.inputBox2.getText().toString())) {
        Log.debug("[focus] but box2 is empty, go to box2");
        ui.inputBox2.requestFocus();
      }
      else if (TextUtils.isEmpty(ui.inputBox3.getText().toString())) {
        Log.debug("[focus] but box3 is empty, go to box3");
        ui.inputBox3.requestFocus();
      }
      else if (TextUtils.isEmpty(ui.inputBox4.getText().toString())) {
        Log.debug("[focus] but box4 is empty, go to box4");
        ui.inputBox4.requestFocus();
      }
      else if (TextUtils.isEmpty(ui.inputBox5.getText().toString())) {
        Log.debug("[focus] but box5 is empty, go to box5");
        ui.inputBox5.requestFocus();
      }
      else if (TextUtils.isEmpty(ui.inputBox6.getText().toString())) {
        Log.debug("[focus] but box6 is empty, go to box6");
        ui.inputBox6.requestFocus();
      }
    }

    /**
     * The callback is notified before any redirect, so it may be called again when
     * locateAvailableBox moves focus to another empty box.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
      if (view instanceof EditText) {
        EditText box = (EditText) view;
        if (callback != null) {
          if (hasFocus) {
            callback.onGetFocus();
          }
        }

        // Box 1 is never redirected, since no earlier box exists to fill first.
        if (box == ui.inputBox1) {
          Log.info("[focus] ui.inputBox1 gets focus: " + hasFocus);
        }
        else if (box == ui.inputBox2 && hasFocus) {
          Log.info("[focus] ui.inputBox2 gets focus: " + hasFocus);
          locateAvailableBox(box);
        }
        else if (box == ui.inputBox3 && hasFocus) {
          Log.info("[focus] ui.inputBox3 gets focus: " + hasFocus);
          locateAvailableBox(box);
        }
        else if (box == ui.inputBox4 && hasFocus) {
          Log.info("[focus] ui.inputBox4 gets focus: " + hasFocus);
          locateAvailableBox(box);
        }
        else if (box == ui.inputBox5 && hasFocus) {
          Log.info("[focus] ui.inputBox5 gets focus: " + hasFocus);
          locateAvailableBox(box);
        }
        else if (box == ui.inputBox6 && hasFocus) {
          Log.info("[focus] ui.inputBox6 gets focus: " + hasFocus);
          locateAvailableBox(box);
        }

        Log.debug("Complete code: " + getText());
      }
      else {
        Log.warn("FocusChangeListener: associated widget is not an EditText, ignore.");
      }
    }
  }

  /**
   * True only for exactly six digits, for example "123456", while "12345" or "12a456" return
   * false.
   */
  private static boolean isInputValValidSixDigits(String val) {
    if (!TextUtils.isEmpty(val) && TextUtils.isDigitsOnly(val) && val.length() == 6
        && !val.contains(".")) {
      return true;
    }
    return false;
  }

  private class GenericTextWatcher implements TextWatcher {

    @NonNull
    EditText current;
    @Nullable
    EditText next;

    public GenericTextWatcher(EditText current, @Nullable EditText next) {
      this.current = current;
      this.next = next;
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    /**
     * Runs after every change to the box, including setText calls made by clear, fillinSixDigits
     * and the key listener.
     */
    @Override
    public void afterTextChanged(Editable editable) {
      Log.debug("[paste] afterTextChanged: " + editable);
      // Detached while it edits its own box so that setText or editable changes here do not
      // re-enter this watcher. It is re-attached at the end.
      current.removeTextChangedListener(this);

      String fullVal = current.getText().toString();
      Log.debug("[paste] current box.getText: " + fullVal);
      // A six-digit paste into any box is spread over all six boxes.
      if (isInputValValidSixDigits(fullVal)) {
        Log.debug("[paste] Paste a 6-digit number");
        fillinSixDigits(fullVal);
      }
      else {
        // A single digit is accepted as is and focus moves on. On box 6 focus stays put.
        if (!TextUtils.isEmpty(fullVal) && TextUtils.isDigitsOnly(fullVal) && fullVal.length() == 1
            && !fullVal.equals(".")) {
          if (next != null) {
            next.requestFocus();
          }
          else {
            Log.debug("");
          }
        }
        else {
          Log.debug("[paste] for the latest char, override the last char if it's not a '.'");
          // On box 6 a second typed character replaces the first. For example, "3" followed by
          // typing "7" gives "37", which is reduced to "7".
          if (next == null && editable.toString().length() == 2 && editable.toString().charAt(1) != '.') {
            String previous = editable.subSequence(1, 2).toString();
            editable.clear();
            editable.append(previous);
          }
          else {
            // Anything else is wiped, for example a letter or "45" typed into an earlier box that
            // already held "4".
            current.setText("");
            current.requestFocus();
          }
        }
      }
      current.addTextChangedListener(this);
    }
  }

  /**
   * Handles backspace for one box, with prev null for box 1.
   */
  private class GenericKeyEvent implements View.OnKeyListener {

    @NonNull
    EditText current;
    @Nullable
    EditText prev;

    public GenericKeyEvent(@NonNull EditText current, @Nullable EditText prev) {
      this.current = current;
      this.prev = prev;
    }


    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
      Log.debug("onKey: " + keyCode);
      if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
        // A box holding a digit is emptied in place. An empty box instead empties the previous box
        // and moves focus there, so repeated backspaces walk left one box at a time.
        if (isValidVal(current)) {
          // clear your box
          current.setText("");
        }
        else {
          // back to previous box
          if (prev != null) {
            prev.setText("");
            prev.requestFocus();
          }

        }
      }
      // Returning false lets the widget's own key handling still run after this listener.
      return false;
    }
  }

  /**
   * True only when every box holds exactly one digit, which is the complete six-digit code.
   */
  public boolean isValid() {
    return isValidVal(ui.inputBox1) &&
        isValidVal(ui.inputBox2) &&
        isValidVal(ui.inputBox3) &&
        isValidVal(ui.inputBox4) &&
        isValidVal(ui.inputBox5) &&
        isValidVal(ui.inputBox6);
  }

  /**
   * Counts filled boxes, not characters, so the result is between 0 and 6. For example, filled
   * boxes 1, 2 and 4 give 3.
   */
  public int length() {
    return getItemSize(ui.inputBox1)
        + getItemSize(ui.inputBox2)
        + getItemSize(ui.inputBox3)
        + getItemSize(ui.inputBox4)
        + getItemSize(ui.inputBox5)
        + getItemSize(ui.inputBox6);
  }

  private int getItemSize(@NonNull EditText box) {
    return !TextUtils.isEmpty(box.getText()) ? 1 : 0;
  }

  /**
   * Returning false from onCreateActionMode stops the selection action mode from starting, so no
   * cut, copy or paste menu appears on the box.
   */
  private void disableContextMenu(EditText box) {
    box.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
      @Override
      public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
      }

      @Override
      public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
      }

      @Override
      public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
      }

      @Override
      public void onDestroyActionMode(ActionMode mode) {
      }
    });
  }
}
