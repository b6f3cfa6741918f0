/*
 * Holds one app license read from a JSON object: its id, plan name, email, generated and expiry
 * dates, payment mode and detail array. The constructor accepts the object only when it is
 * non-null and has license_id, and toJSONObject writes all seven values back under the keys the
 * constructor reads.
 */
package com.zoho.zohoone.vo;

import com.zoho.zohoone.ZohoOneException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZODAppLicense extends ZODResourceObject {
	private String licenseID;
	private String planName;
	private String emailID;
	/**
	 * Both dates are read with optLong, so an absent key leaves 0.
	 */
	private long generatedDate;
	private long expiryDate;
	private String paymentMode;
	/**
	 * Null when licensedetails is absent or is not an array, since it is read with optJSONArray.
	 */
	private JSONArray licenseDetails;

	public ZODAppLicense(JSONObject json) throws ZohoOneException {
		// Only license_id is required; absent strings arrive from optString as empty strings.
		if (null != json && json.has("license_id")) {
			this.licenseID = json.optString("license_id");
			this.planName = json.optString("planname");
			this.emailID = json.optString("email_id");
			this.generatedDate = json.optLong("generated_date");
			this.expiryDate = json.optLong("expiry_date");
			this.paymentMode = json.optString("payment_mode");
			this.licenseDetails = json.optJSONArray("licensedetails");
		} else
			throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
	}

	public String getLicenseID() {
		return licenseID;
	}

	public void setLicenseID(String licenseID) {
		this.licenseID = licenseID;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	/**
	 * Named getEmail_id and setEmail_id, but backed by emailID, which is read from and written to
	 * email_id.
	 */
	public String getEmail_id() {
		return emailID;
	}

	public void setEmail_id(String email_id) {
		this.emailID = email_id;
	}

	public long getGeneratedDate() {
		return generatedDate;
	}

	public void setGeneratedDate(long generatedDate) {
		this.generatedDate = generatedDate;
	}

	public long getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(long expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getPaymentMode() {
		return paymentMode;
	}

	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}

	public JSONArray getLicenseDetails() {
		return licenseDetails;
	}

	public void setLicenseDetails(JSONArray licenseDetails) {
		this.licenseDetails = licenseDetails;
	}

	@Override
	public JSONObject toJSONObject() {
		addProperty("license_id", this.licenseID);
		addProperty("planname", this.planName);
		addProperty("email_id", this.emailID);
		addProperty("generated_date", this.generatedDate);
		addProperty("expiry_date", this.expiryDate);
		addProperty("payment_mode", this.paymentMode);
		addProperty("licensedetails", this.licenseDetails);
		return super.toJSONObject();
	}
}
