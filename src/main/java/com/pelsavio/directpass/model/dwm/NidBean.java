/*
 * Describes one national-ID option: a country id and name, display and native names, and an ID
 * type, with plain accessors and a country-name text form.
 */
package com.pelsavio.directpass.model.dwm;

public class NidBean {

  String countryId;
  String countryName;
  String displayName;
  String nativeName;
  String nidType;

  /**
   * Mind the argument order: nidType comes before nativeName, unlike the field order.
   */
  public NidBean(String countryId, String countryName, String displayName, String nidType, String nativeName) {
    this.countryId = countryId;
    this.countryName = countryName;
    this.displayName = displayName;
    this.nativeName = nativeName;
    this.nidType = nidType;
  }

  public String getCountryId() {
    return countryId;
  }

  public String getCountryName() {
    return countryName;
  }

  public String getDisplayName() {
    return displayName;
  }

  /**
   * Lowercases with the default locale and requires displayName to be non-null.
   */
  public String getLowercaseDisplayName() {
    return displayName.toLowerCase();
  }

  public String getNativeName() {
    return nativeName;
  }

  public String getNidType() {
    return nidType;
  }

  public void setCountryId(String countryId) {
    this.countryId = countryId;
  }

  public void setCountryName(String countryName) {
    this.countryName = countryName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setNativeName(String nativeName) {
    this.nativeName = nativeName;
  }

  public void setNidType(String nidType) {
    this.nidType = nidType;
  }

  /**
   * String conversion yields only the country name, so any code that prints or concatenates this
   * object shows that name.
   */
  @Override
  public String toString() {
    return countryName;
  }
}
