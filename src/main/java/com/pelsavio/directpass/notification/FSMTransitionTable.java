/*
 * Ordered list of transitions for the notification state machine. handle runs the action of the
 * first row whose event and state both equal the arguments, so when rows duplicate a state/event
 * pair, only the earliest one added takes effect. A matching row without an action still ends the
 * search. When nothing matches, a toast appears only if Log.justPrintIt() is true. isFinalState
 * reports whether any row for the state carries the final tag.
 */
package com.pelsavio.directpass.notification;

import android.widget.Toast;

import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.phone.TrendApplication;

import java.util.Vector;

import org.slf4j.LoggerFactory;

class FSMTransitionTable {
  private final static MyLogger Log = new MyLogger(LoggerFactory.getLogger(FSMTransitionTable.class));


  /**
   * Rows are kept in insertion order, which decides which duplicate handle picks.
   */
  private final Vector<FSMTransition> mTable = new Vector<>();

  public void handle(String state, String event) {
    for (FSMTransition t : mTable) {
      // event and state are the receivers of equals here, so passing null for either throws a
      // NullPointerException.
      if (event.equals(t.getEvent()) && (state.equals(t.getState()))) {
        FSMAction action = t.getAction();
        if (action != null)
          action.exec();

        return;
      }
    }

    if (Log.justPrintIt())
      Toast.makeText(TrendApplication.getContext(), "no action performed", Toast.LENGTH_LONG).show();
  }

  public boolean isFinalState(@LocalNotification.UserState String state) {

    for (FSMTransition t : mTable) {
      if (state.equals(t.getState()) && t.isFinalState()) {
        Log.debug("[T] The final state name: " + state);
        return true;
      }
    }
    return false;
  }

  public FSMTransitionTable addTransition(FSMTransition aTransition) {
    // Null rows are dropped, which lets addTransition calls be chained without checks.
    if (aTransition != null)
      mTable.add(aTransition);
    return this;
  }

  @Override
  public String toString() {
    return "\nTransitionTable : {" + "\n"
            + "Name : " + this.getClass().toString() + "," + "\n"
            + "TableSize : " + mTable.size() + "," + "\n"
            + "Content : " + "\n" + mTable + " }";
  }
}
