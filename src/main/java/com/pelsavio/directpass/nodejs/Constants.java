/*
 * Shared string constants for the app: intent action names, keys for intent extras, and fixed
 * on-device directory paths. Anything that implements or references this interface can use them.
 */
package com.pelsavio.directpass.nodejs;

public interface Constants {
  String CMD = "cmdline";

  /**
   * The app, module and resource directories all sit under the same data directory, so moving one
   * of them means updating the other two to match.
   */
  String APP_DIR = "/data/data/com.pelsavio.nodejs/app";
  String MODULE_DIR = "/data/data/com.pelsavio.nodejs/node_modules";
  String RESOURCE_DIR = "/data/data/com.pelsavio.nodejs/uriCache";


  String ACTION_START = "org.meshpoint.anode.START";
  String ACTION_STOP = "org.meshpoint.anode.STOP";
  String ACTION_STOPALL = "org.meshpoint.anode.STOPALL";
  String ACTION_INSTALL = "org.meshpoint.anode.INSTALL";
  String ACTION_UNINSTALL = "org.meshpoint.anode.UNINSTALL";

  String ACTION_INS_STATECHANGED = "InstanceStateChanged";

  String ACTION_AUTO_REFRESH = "auto_refresh";
  String ACTION_TOWER_RESTART = "tower_restart";
  String ACTION_JUMP_PAGE = "jump_page";

  String ACTION_SERVICE_STOP = "service_stop";

  String INST = "instance";
  String MODULE = "module";
  String PATH = "path";
  String PAGE = "page";
  String STATE = "state";
  String OPTS = "options";



}
