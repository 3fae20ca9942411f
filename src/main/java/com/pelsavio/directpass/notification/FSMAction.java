package com.pelsavio.directpass.notification;

import android.content.Context;

/**
 * Named state-machine action. The base exec() throws a RuntimeException that carries the name, so
 * only subclasses that override exec can run safely. The context field is package-visible for them
 * to use.
 */
class FSMAction {
  private final String name;
  final Context context;

  FSMAction(Context cxt, String name) {
    this.name = name;
    this.context = cxt;
  }

  public void exec() {
    throw new RuntimeException(name);
  }

  @Override
  public String toString() {
    return "Action :: " + getName();
  }

  public String getName() {
    return this.name;
  }
}
