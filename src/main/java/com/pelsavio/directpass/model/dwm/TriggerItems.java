/*
 * Mirrors a JSON object of trigger results, mapping ten snake_case keys to typed item lists
 * through Gson names. Unlike MonitorListBean, it adds a telephone list and uses no @Expose. The
 * class only holds these lists and exposes them.
 */
package com.pelsavio.directpass.model.dwm;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TriggerItems {

  /**
   * Each list stays null until it is set or filled by Gson; a key missing from the JSON leaves its
   * getter returning null, not an empty list.
   */
  @SerializedName("bank_account")
  private List<BankAccountItem> bankAccount;
  @SerializedName("credit_card")
  private List<CreditCardItem> creditCard;
  @SerializedName("driving_license")
  private List<DrivingLicenseItem> drivingLicense;
  @SerializedName("email")
  private List<EmailItem> email;
  @SerializedName("nid")
  private List<NidItem> nid;
  @SerializedName("passport")
  private List<PassportItem> passport;
  @SerializedName("sin")
  private List<SinItem> sin;
  @SerializedName("ssn")
  private List<SsnItem> ssn;
  @SerializedName("tax_id")
  private List<TaxIdItem> taxId;
  /**
   * Gson builds each element as the declared item class, so the entries under every key must match
   * that class's fields.
   */
  @SerializedName("telephone")
  private List<TelephoneItem> telephone;

  /**
   * Getters and setters pass list references straight through without copying them.
   */
  public List<BankAccountItem> getBankAccount() {
    return bankAccount;
  }

  public void setBankAccount(List<BankAccountItem> bankAccount) {
    this.bankAccount = bankAccount;
  }

  public List<CreditCardItem> getCreditCard() {
    return creditCard;
  }

  public void setCreditCard(List<CreditCardItem> creditCard) {
    this.creditCard = creditCard;
  }

  public List<DrivingLicenseItem> getDrivingLicense() {
    return drivingLicense;
  }

  public void setDrivingLicense(List<DrivingLicenseItem> drivingLicense) {
    this.drivingLicense = drivingLicense;
  }

  public List<EmailItem> getEmail() {
    return email;
  }

  public void setEmail(List<EmailItem> email) {
    this.email = email;
  }

  public List<NidItem> getNid() {
    return nid;
  }

  public void setNid(List<NidItem> nid) {
    this.nid = nid;
  }

  public List<PassportItem> getPassport() {
    return passport;
  }

  public void setPassport(List<PassportItem> passport) {
    this.passport = passport;
  }

  public List<SinItem> getSin() {
    return sin;
  }

  public void setSin(List<SinItem> sin) {
    this.sin = sin;
  }

  public List<SsnItem> getSsn() {
    return ssn;
  }

  public void setSsn(List<SsnItem> ssn) {
    this.ssn = ssn;
  }

  public List<TaxIdItem> getTaxId() {
    return taxId;
  }

  public void setTaxId(List<TaxIdItem> taxId) {
    this.taxId = taxId;
  }

  public List<TelephoneItem> getTelephone() {
    return telephone;
  }

  public void setTelephone(List<TelephoneItem> telephone) {
    this.telephone = telephone;
  }
}
