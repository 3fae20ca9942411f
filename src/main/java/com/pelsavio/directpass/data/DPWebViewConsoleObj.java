/*
 * Carries the four account values the licence service's calls take; it has no behaviour and no
 * checks.
 */
package com.pelsavio.directpass.data;

/**
 * The signed-in account as the licence service's calls name it: account, account id, auth key
 * and product id.
 */
public class DPWebViewConsoleObj {
    public String info_account;
    public String info_accountId;
    public String info_authkey;
    public String info_pid;
}
