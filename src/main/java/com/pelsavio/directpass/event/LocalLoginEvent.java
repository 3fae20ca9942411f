/*
 * Holds one public string, strUserInputPMstr, that starts empty rather than null.
 */
package com.pelsavio.directpass.event;

public class LocalLoginEvent {
    public String strUserInputPMstr = "";

}
