/*
 * Holds a telephone number together with its hash and a verification code.
 */
package com.pelsavio.directpass.model.dwm;

import com.pelsavio.directpass.helper.DWMHelper;

public class VerifyAccountPhonePayload {

  private String telephone;
  private String hashed;
  private String code;

  /**
   * The hash is derived from telephone only here, and setTelephone does not update it, so pass the
   * final number to the constructor.
   */
  public VerifyAccountPhonePayload(String telephone, String code) {
    this.telephone = telephone;
    this.hashed = DWMHelper.getInstance().getSha256HashWithLowercase(telephone);
    this.code = code;
  }

  public String getCode() {
    return code;
  }

  public String getTelephone() {
    return telephone;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setTelephone(String telephone) {
    this.telephone = telephone;
  }
}
