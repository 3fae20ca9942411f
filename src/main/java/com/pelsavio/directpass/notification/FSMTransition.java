/*
 * One row of a state-machine table: a state name, an event name, an optional action, and a type
 * tag that marks final states. Each setter returns this, so rows are built in chains such as new
 * FSMTransition().setState(s).setEvent(e).setAction(a).finalState(). FSMTransitionTable matches
 * rows on state and event, runs the stored action, and asks isFinalState on each row.
 */
package com.pelsavio.directpass.notification;

class FSMTransition {
  private static final String FINAL_STATE = "FinalState.";


  @LocalNotification.UserState
  private String mStateName;
  private String mEventName;
  /**
   * This stays null unless finalState() is called, and isFinalState compares it against the
   * FINAL_STATE tag.
   */
  private String mStateType;
  private FSMAction mAction;

  public FSMTransition() {
  }

  @Override
  public String toString() {
    return "\n{\n" + "\tDesc : \"" + mStateType + "\",\n" + "\tTransition : State("
            + getState() + ") x Event(" + getEvent() + ") := "
            + "Action(" + getActionName() + ")\n}\n";
  }

  private String getActionName() {
    return (getAction() != null) ? getAction().getName() : "(no action)";
  }

  private void setStateType(String aStateType) {
    mStateType = aStateType;
  }

  public FSMTransition finalState() {
    setStateType(FINAL_STATE);
    return this;
  }

  public FSMAction getAction() {
    return mAction;
  }

  public String getEvent() {
    return mEventName;
  }

  @LocalNotification.UserState
  public String getState() {
    return mStateName;
  }

  public boolean isFinalState() {
    return FINAL_STATE.equals(mStateType);
  }

  /**
   * A row with no action still matches in FSMTransitionTable.handle and ends its search, so the
   * event is consumed without doing anything.
   */
  public FSMTransition noAction() {
    mAction = null;
    return this;
  }

  public FSMTransition setAction(FSMAction aAction) {
    mAction = aAction;
    return this;
  }

  public FSMTransition setEvent(String aEventName) {
    mEventName = aEventName;
    return this;
  }

  public FSMTransition setState(@LocalNotification.UserState String aStateName) {
    mStateName = aStateName;
    return this;
  }

}
