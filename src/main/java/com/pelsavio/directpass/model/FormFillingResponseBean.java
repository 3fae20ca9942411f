/*
 * Only the return code of the reply is modelled here.
 */
package com.pelsavio.directpass.model;

/**
 * Reply of the tower's enableFormfilling.
 */
public class FormFillingResponseBean {
    private String returncode;

    public String getReturncode() {
        return returncode;
    }
}
