/*
 * Holds the nine identity lists that make up a monitored-item set, each tied to a snake_case JSON
 * key through Gson annotations. The lists are typed ArrayList<Object> so they can hold the
 * JsonObject entries that MonitorListBeanValueBuilder produces. A MonitorListPayload carries a
 * bean as its data member when it is sent. Callers fill a bean through the full constructor, the
 * void setters or the chainable with-methods, and every one of these stores the given list
 * reference directly.
 */
package com.pelsavio.directpass.model.dwm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MonitorListBean {
  @Expose
  @SerializedName("ssn")
  private ArrayList<Object> ssn;
  @Expose
  @SerializedName("email")
  private ArrayList<Object> email;
  @Expose
  @SerializedName("driving_license")
  private ArrayList<Object> drivingLicense;
  @Expose
  @SerializedName("bank_account")
  private ArrayList<Object> bankAccount;
  @Expose
  @SerializedName("credit_card")
  private ArrayList<Object> creditCard;
  @Expose
  @SerializedName("passport")
  private ArrayList<Object> passport;
  @Expose
  @SerializedName("nid")
  private ArrayList<Object> nid;
  @Expose
  @SerializedName("sin")
  private ArrayList<Object> sin;
  @Expose
  @SerializedName("tax_id")
  private ArrayList<Object> taxId;

  /**
   * Every list starts empty, so a fresh bean serializes each key as an empty array; Gson omits
   * null fields by default, so a null list would drop its key instead.
   */
  public MonitorListBean() {
    ssn = new ArrayList<>();
    email = new ArrayList<>();
    drivingLicense = new ArrayList<>();
    bankAccount = new ArrayList<>();
    creditCard = new ArrayList<>();
    passport = new ArrayList<>();
    nid = new ArrayList<>();
    sin = new ArrayList<>();
    taxId = new ArrayList<>();
  }

  /**
   * Arguments follow the field declaration order, ssn first and taxId last. Each list is kept by
   * reference, so the caller's later changes show up here, and a null argument leaves that key out
   * of default Gson output.
   */
  public MonitorListBean(ArrayList<Object> ssn, ArrayList<Object> email, ArrayList<Object> drivingLicense, ArrayList<Object> bankAccount, ArrayList<Object> creditCard, ArrayList<Object> passport, ArrayList<Object> nid, ArrayList<Object> sin, ArrayList<Object> taxId) {
    this.ssn = ssn;
    this.email = email;
    this.drivingLicense = drivingLicense;
    this.bankAccount = bankAccount;
    this.creditCard = creditCard;
    this.passport = passport;
    this.nid = nid;
    this.sin = sin;
    this.taxId = taxId;
  }

  /**
   * Getters return the stored list itself, so adding to it changes what this bean will serialize.
   */
  public ArrayList<Object> getBankAccount() {
    return bankAccount;
  }


  public ArrayList<Object> getCreditCard() {
    return creditCard;
  }


  public ArrayList<Object> getDrivingLicense() {
    return drivingLicense;
  }


  public ArrayList<Object> getEmail() {
    return email;
  }


  public ArrayList<Object> getNid() {
    return nid;
  }


  public ArrayList<Object> getPassport() {
    return passport;
  }


  public ArrayList<Object> getSin() {
    return sin;
  }


  public ArrayList<Object> getSsn() {
    return ssn;
  }


  public ArrayList<Object> getTaxId() {
    return taxId;
  }


  /**
   * Setters replace the whole list reference and return nothing; the with-methods below do the
   * same but allow chaining.
   */
  public void setBankAccount(ArrayList<Object> bankAccount) {
    this.bankAccount = bankAccount;
  }


  public void setCreditCard(ArrayList<Object> creditCard) {
    this.creditCard = creditCard;
  }


  public void setDrivingLicense(ArrayList<Object> drivingLicense) {
    this.drivingLicense = drivingLicense;
  }


  public void setEmail(ArrayList<Object> email) {
    this.email = email;
  }


  public void setNid(ArrayList<Object> nid) {
    this.nid = nid;
  }


  public void setPassport(ArrayList<Object> passport) {
    this.passport = passport;
  }


  public void setSin(ArrayList<Object> sin) {
    this.sin = sin;
  }


  public void setSsn(ArrayList<Object> ssn) {
    this.ssn = ssn;
  }


  public void setTaxId(ArrayList<Object> taxId) {
    this.taxId = taxId;
  }


  /**
   * Each with-method assigns like its setter and returns this, so a bean can be filled in one
   * expression, e.g. new MonitorListBean().withEmail(a).withSsn(b).
   */
  public MonitorListBean withBankAccount(ArrayList<Object> bankAccount) {
    this.bankAccount = bankAccount;
    return this;
  }


  public MonitorListBean withCreditCard(ArrayList<Object> creditCard) {
    this.creditCard = creditCard;
    return this;
  }


  public MonitorListBean withDrivingLicense(ArrayList<Object> drivingLicense) {
    this.drivingLicense = drivingLicense;
    return this;
  }


  public MonitorListBean withEmail(ArrayList<Object> email) {
    this.email = email;
    return this;
  }


  public MonitorListBean withNid(ArrayList<Object> nid) {
    this.nid = nid;
    return this;
  }


  public MonitorListBean withPassport(ArrayList<Object> passport) {
    this.passport = passport;
    return this;
  }


  public MonitorListBean withSin(ArrayList<Object> sin) {
    this.sin = sin;
    return this;
  }


  public MonitorListBean withSsn(ArrayList<Object> ssn) {
    this.ssn = ssn;
    return this;
  }


  public MonitorListBean withTaxId(ArrayList<Object> taxId) {
    this.taxId = taxId;
    return this;
  }
}
