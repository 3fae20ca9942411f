/*
 * Holds one vault entry ready to send: title, content, extra note, an int category, a
 * report-measure string that starts empty, and an Attr string kept as JSON whose only key written
 * here is the color. Five nested static beans each hold a flat set of text and long fields with
 * empty or zero defaults, plus a random _key drawn once per instance. The outer constructor copies
 * the plain fields and then builds Attr through setAttrColor, so Attr is the only field derived
 * rather than copied. getAttrColor reads the color back by parsing Attr again on each call.
 */
package com.pelsavio.directpass.model;

import com.pelsavio.directpass.utils.Encryption;

import org.json.JSONException;
import org.json.JSONObject;

public class VaultPayload {
	/**
	 * Kept as a JSON object string, e.g. {"color":"3"} after setAttrColor("3"); setAttr can put
	 * any text here, which getAttrColor must then parse.
	 */
	private String Attr;
	/**
	 * Copied unchanged from the constructor or setter; no range is checked.
	 */
	private int Category;
	private String Content;
	private String ExtraNote;
	/**
	 * Starts as the empty string from the constructor; only setReportMeasure changes it.
	 */
	private String ReportMeasure;
	private String Title;

	/**
	 * colorIndex is not stored as given: it is wrapped into Attr, so passing "2" leaves Attr
	 * holding {"color":"2"}.
	 */
	public VaultPayload(String title, String content, String extraNote, int category, String colorIndex) {
		this.Title = title;
		this.Content = content;
		this.ExtraNote = extraNote;
		this.Category = category;
		this.ReportMeasure = "";
		// Runs after the other fields are set; if the JSON put throws, the exception is only
		// printed and Attr stays null.
		setAttrColor(colorIndex);
	}

	/**
	 * Every field starts as "" or 0, so a bean from the no-argument constructor holds no null
	 * strings; the nine-argument constructor copies its arguments as given, nulls included.
	 */
	public static class ContactsContentBean { //联系人

		private String phone_number="";
		private String email_address="";
		private String nickname="";
		private String company_name="";
		private String mobile_phone_number="";
		private long birthday;
		private String mobile_email_address="";
		private String address="";
		private String website="";
		/**
		 * Drawn from Encryption.getRandomValue() when each bean is created; no constructor
		 * argument or accessor sets or reads it.
		 */
		private String _key= Encryption.getRandomValue();

		/**
		 * Field initializers have already run before this body, so these assignments repeat the
		 * same empty defaults and birthday stays 0.
		 */
		public ContactsContentBean() {
			this.nickname = "";
			this.company_name = "";
			this.phone_number = "";
			this.mobile_phone_number = "";
			this.birthday = 0;
			this.email_address = "";
			this.mobile_email_address = "";
			this.address = "";
			this.website = "";
		}


		/**
		 * Parameter order is not assignment order: phone_number comes first and nickname third, so
		 * callers must follow the parameter list, not the field list.
		 */
		public ContactsContentBean(String phone_number, String email_address, String nickname,  String company_name, String mobile_phone_number, long birthday, String mobile_email_address, String address, String website){
			this.nickname=nickname;
			this.company_name=company_name;
			this.phone_number=phone_number;
			this.mobile_phone_number=mobile_phone_number;
			this.birthday=birthday;
			this.email_address=email_address;
			this.mobile_email_address=mobile_email_address;
			this.address=address;
			this.website=website;
		}



		public String getAddress() {
			return this.address;
		}

		public long getBirthday() {
			return this.birthday;
		}

		public String getCompany_name() {
			return this.company_name;
		}

		public String getEmail_address() {
			return this.email_address;
		}

		public String getMobile_email_address() {
			return this.mobile_email_address;
		}

		public String getMobile_phone_number() {
			return this.mobile_phone_number;
		}

		public String getNickname() {
			return this.nickname;
		}

		public String getPhone_number() {
			return this.phone_number;
		}

		public String getWebsite() {
			return this.website;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public void setBirthday(long birthday) {
			this.birthday = birthday;
		}

		public void setCompany_name(String company_name) {
			this.company_name = company_name;
		}

		public void setEmail_address(String email_address) {
			this.email_address = email_address;
		}

		public void setMobile_email_address(String mobile_email_address) {
			this.mobile_email_address = mobile_email_address;
		}

		public void setMobile_phone_number(String mobile_phone_number) {
			this.mobile_phone_number = mobile_phone_number;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setPhone_number(String phone_number) {
			this.phone_number = phone_number;
		}

		public void setWebsite(String website) {
			this.website = website;
		}
	}

	/**
	 * Both dates are long values that default to 0, while password and pin_code default to empty
	 * strings like the other text fields.
	 */
	public static class MembershipContentBean { //会员卡

		private String membership_id="";
		private String holder_name="";
		private long start_date;
		private long expiration_date;
		private String password="";
		private String pin_code = "";
		private String phone_number="";
		private String email_address="";
		private String website="";
		/**
		 * A fresh random value per instance, set only here and never exposed by an accessor.
		 */
		private String _key= Encryption.getRandomValue();

		public MembershipContentBean() {
			this.membership_id = "";
			this.holder_name = "";
			this.start_date = 0;
			this.expiration_date = 0;
			this.password = "";
			this.pin_code = "";
			this.phone_number = "";
			this.email_address = "";
			this.website = "";
		}

		/**
		 * Each argument goes to the field of the same name with no check, so start_date may be
		 * later than expiration_date and nulls are kept.
		 */
		public MembershipContentBean(String membership_id, String holder_name, long start_date,
									 long expiration_date, String password, String pin_code, String phone_number, String email_address, String website ){
			this.membership_id=membership_id;
			this.holder_name=holder_name;
			this.start_date=start_date;
			this.expiration_date=expiration_date;
			this.password=password;
			this.pin_code=pin_code;
			this.phone_number=phone_number;
			this.email_address=email_address;
			this.website=website;
		}

		public String getEmail_address() {
			return this.email_address;
		}

		public long getExpiration_date() {
			return this.expiration_date;
		}

		public String getHolder_name() {
			return this.holder_name;
		}

		public String getMembership_id() {
			return this.membership_id;
		}

		public String getPassword() {
			return this.password;
		}

		public String getPhone_number() {
			return this.phone_number;
		}

		public String getPin_code() {
			return this.pin_code;
		}

		public long getStart_date() {
			return this.start_date;
		}

		public String getWebsite() {
			return this.website;
		}

		public void setEmail_address(String email_address) {
			this.email_address = email_address;
		}

		public void setExpiration_date(long expiration_date) {
			this.expiration_date = expiration_date;
		}

		public void setHolder_name(String holder_name) {
			this.holder_name = holder_name;
		}

		public void setMembership_id(String membership_id) {
			this.membership_id = membership_id;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setPhone_number(String phone_number) {
			this.phone_number = phone_number;
		}

		public void setPin_code(String pin_code) {
			this.pin_code = pin_code;
		}

		public void setStart_date(long start_date) {
			this.start_date = start_date;
		}

		public void setWebsite(String website) {
			this.website = website;
		}


	}

	/**
	 * Unlike the passport and membership beans, expiration_date here is a String, so it holds
	 * whatever text the caller gives rather than a long.
	 */
	public static class CreditCardContentBean {   //信用卡（借记卡）

		private String card_type	="";
		private	String	card_number="";
		private	String	security_code	="";
		private	String	name_on_card	="";
		private	String	expiration_date="";
		private	String	billing_address="";
		private	String	website_address="";
		/**
		 * Set once per instance from Encryption.getRandomValue(); not passed to or returned by any
		 * method.
		 */
		private String _key= Encryption.getRandomValue();

		public CreditCardContentBean() {
			this.card_type = "";
			this.card_number = "";
			this.security_code = "";
			this.name_on_card = "";
			this.expiration_date = "";
			this.billing_address = "";
			this.website_address = "";
		}

		/**
		 * All seven arguments are strings stored as given; the field defaults of "" are
		 * overwritten, so a null argument leaves a null field.
		 */
		public CreditCardContentBean(String card_type, String card_number, String security_code,
									 String name_on_card, String expiration_date, String billing_address, String website_address) {
			this.card_type=card_type;
			this.card_number=card_number;
			this.security_code=security_code;
			this.name_on_card=name_on_card;
			this.expiration_date=expiration_date;
			this.billing_address=billing_address;
			this.website_address=website_address;
		}



		public String getBilling_address() {
			return this.billing_address;
		}

		public String getCard_number() {
			return this.card_number;
		}

		public String getCard_type() {
			return this.card_type;
		}

		public String getExpiration_date() {
			return this.expiration_date;
		}

		public String getName_on_card() {
			return this.name_on_card;
		}

		public String getSecurity_code() {
			return this.security_code;
		}

		public String getWebsite_address() {
			return this.website_address;
		}

		public void setBilling_address(String billing_address) {
			this.billing_address = billing_address;
		}

		public void setCard_number(String card_number) {
			this.card_number = card_number;
		}

		public void setCard_type(String card_type) {
			this.card_type = card_type;
		}

		public void setExpiration_date(String expiration_date) {
			this.expiration_date = expiration_date;
		}

		public void setName_on_card(String name_on_card) {
			this.name_on_card = name_on_card;
		}

		public void setSecurity_code(String security_code) {
			this.security_code = security_code;
		}

		public void setWebsite_address(String website_address) {
			this.website_address = website_address;
		}

	}

	/**
	 * issue_date, expiration_date and birthday are longs that stay 0 until a constructor argument
	 * or setter supplies them.
	 */
	public static class PassportContentBean { //护照

		private String holder_name = "";
		private String passport_number = "";
		private long issue_date;
		private long expiration_date;
		private String nationality = "";
		private long birthday;
		private String authority = "";
		private String _key= Encryption.getRandomValue();

		public PassportContentBean() {
			this.holder_name = "";
			this.passport_number = "";
			this.issue_date = 0;
			this.expiration_date = 0;
			this.nationality = "";
			this.birthday = 0;
			this.authority = "";
		}

		/**
		 * Copies each argument to its field unchanged; no date ordering or format is checked.
		 */
		public PassportContentBean(String holder_name, String passport_number, long issue_date,
								   long expiration_date, String nationality, long birthday, String authority) {
			this.holder_name=holder_name;
			this.passport_number=passport_number;
			this.issue_date=issue_date;
			this.expiration_date=expiration_date;
			this.nationality=nationality;
			this.birthday=birthday;
			this.authority=authority;
		}


		public String getAuthority() {
			return this.authority;
		}

		public long getBirthday() {
			return this.birthday;
		}

		public long getExpiration_date() {
			return this.expiration_date;
		}

		public String getHolder_name() {
			return this.holder_name;
		}

		public long getIssue_date() {
			return this.issue_date;
		}

		public String getNationality() {
			return this.nationality;
		}

		public String getPassport_number() {
			return this.passport_number;
		}

		public void setAuthority(String authority) {
			this.authority = authority;
		}

		public void setBirthday(long birthday) {
			this.birthday = birthday;
		}

		public void setExpiration_date(long expiration_date) {
			this.expiration_date = expiration_date;
		}

		public void setHolder_name(String holder_name) {
			this.holder_name = holder_name;
		}

		public void setIssue_date(long issue_date) {
			this.issue_date = issue_date;
		}

		public void setNationality(String nationality) {
			this.nationality = nationality;
		}

		public void setPassport_number(String passport_number) {
			this.passport_number = passport_number;
		}


	}

	/**
	 * All eleven value fields are strings defaulting to "", and _key is drawn at random per
	 * instance.
	 */
	public static class BankContentBean {  //银行
		private String	account_number="";
		private	String	account_name="";
		private	String	account_type="";
		private String	swift_code="";
		private String	iban_code="";
		private	String	branch_name="";
		private String	branch_address="";
		private	String	branch_code="";
		private String	branch_phone_number="";
		private String pin_code="";
		private	String	website="";
		private String _key= Encryption.getRandomValue();

		public BankContentBean() {
			this.account_number = "";
			this.account_name = "";
			this.account_type = "";
			this.swift_code = "";
			this.iban_code = "";
			this.branch_name = "";
			this.branch_address = "";
			this.branch_code = "";
			this.branch_phone_number = "";
			this.pin_code = "";
			this.website = "";
		}

		/**
		 * pin_code is the tenth parameter but is assigned fourth; the order has no effect since
		 * each line writes a different field.
		 */
		public BankContentBean(String account_number, String account_name, String account_type,
							   String	swift_code, String	iban_code, String	branch_name, String	branch_address,
							   String	branch_code, String	branch_phone_number, String pin_code, String	website) {
			this.account_number=account_number;
			this.account_name=account_name;
			this.account_type=account_type;
			this.pin_code=pin_code;
			this.swift_code=swift_code;
			this.iban_code=iban_code;
			this.branch_name=branch_name;
			this.branch_address=branch_address;
			this.branch_code=branch_code;
			this.branch_phone_number=branch_phone_number;
			this.website=website;
		}

		public String getAccount_name() {
			return this.account_name;
		}

		public String getAccount_number() {
			return this.account_number;
		}

		public String getAccount_type() {
			return this.account_type;
		}

		public String getBranch_address() {
			return this.branch_address;
		}

		public String getBranch_code() {
			return this.branch_code;
		}

		public String getBranch_name() {
			return this.branch_name;
		}

		public String getBranch_phone_number() {
			return this.branch_phone_number;
		}

		public String getIban_code() {
			return this.iban_code;
		}



		public String getPin_code() {
			return this.pin_code;
		}

		public String getSwift_code() {
			return this.swift_code;
		}

		public String getWebsite() {
			return this.website;
		}

		public void setAccount_name(String account_name) {
			this.account_name = account_name;
		}

		public void setAccount_number(String account_number) {
			this.account_number = account_number;
		}

		public void setAccount_type(String account_type) {
			this.account_type = account_type;
		}

		public void setBranch_address(String branch_address) {
			this.branch_address = branch_address;
		}

		public void setBranch_code(String branch_code) {
			this.branch_code = branch_code;
		}

		public void setBranch_name(String branch_name) {
			this.branch_name = branch_name;
		}

		public void setBranch_phone_number(String branch_phone_number) {
			this.branch_phone_number = branch_phone_number;
		}

		public void setIban_code(String iban_code) {
			this.iban_code = iban_code;
		}



		public void setPin_code(String pin_code) {
			this.pin_code = pin_code;
		}

		public void setSwift_code(String swift_code) {
			this.swift_code = swift_code;
		}

		public void setWebsite(String website) {
			this.website = website;
		}
	}



	/**
	 * Parses Attr again on every call and returns the color as text, e.g. "5" from {"color":"5"};
	 * it returns "" when the key is absent or Attr is not valid JSON, the exception only being
	 * printed.
	 */
	public String getAttrColor() {
		try {
			JSONObject jsonObject = new JSONObject(Attr);
			if (jsonObject.has("color")) {
				return jsonObject.optString("color");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Builds a new object holding only color, so any other keys stored earlier through setAttr are
	 * dropped; on JSONException the previous Attr is kept.
	 */
	public void setAttrColor(String color) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("color", color);
			this.Attr = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the raw JSON text, not the color; getAttrColor gives the parsed value.
	 */
	public String getAttr() {
		return this.Attr;
	}

	public int getCategory() {
		return this.Category;
	}

	public String getContent() {
		return this.Content;
	}

	public String getExtraNote() {
		return this.ExtraNote;
	}

	public String getReportMeasure() {
		return this.ReportMeasure;
	}

	public String getTitle() {
		return this.Title;
	}

	/**
	 * Replaces Attr wholesale with no check; a string that is not JSON makes getAttrColor fall
	 * back to "".
	 */
	public void setAttr(String attr) {
		this.Attr = attr;
	}

	public void setCategory(int category) {
		this.Category = category;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	public void setExtraNote(String extraNote) {
		this.ExtraNote = extraNote;
	}

	public void setReportMeasure(String reportMeasure) {
		this.ReportMeasure = reportMeasure;
	}

	public void setTitle(String title) {
		this.Title = title;
	}
}
