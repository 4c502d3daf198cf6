/*
 * Plain serializable holder for one person's user and certification data, filled by Gson in
 * DataReader from server JSON. Gson matches JSON keys to these field names by default, so renaming
 * a field changes which key it reads. Implementing Serializable lets an instance travel inside an
 * Intent or Bundle.
 */
package cn.teldanor.socialsec.client.data;

import java.io.Serializable;

public class EzidEntity implements Serializable {
	
	/**
	 * Fixed at 1, so Java serialization treats the class as the same version after field changes.
	 * Added fields read back as defaults, while a field whose type changes breaks deserialization
	 * of old data.
	 */
	private static final long serialVersionUID = 1L;
	
	private String status;
	
	private String validationCode;
	
	private String name;
	
	private String idCardId;
	
	private String message;
	
	private String photo;
	
	private String socialSecId;
	
	private String mobileNum;
	
	private String location;
	
	private String serviceUnit;
	
	private String department;
	
	private String idcardPhoto;
	
	/**
	 * Defaults to 0 when the JSON has no such key, which can't be told apart from a real size of
	 * 0.
	 */
	private long idcardPhotoSize;
	
	/**
	 * Held as a long, while DataReader.getCertEvent, getCertStatus and getCertDetailUrl take an
	 * int, so callers must narrow it.
	 */
	private long certFormId;
	
	private String capLocation;
	
	private String certStatus;
	
	private String certMessage;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getValidationCode() {
		return validationCode;
	}

	public void setValidationCode(String validationCode) {
		this.validationCode = validationCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdCardId() {
		return idCardId;
	}

	public void setIdCardId(String idCardId) {
		this.idCardId = idCardId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSocialSecId() {
		return socialSecId;
	}

	public void setSocialSecId(String socialSecId) {
		this.socialSecId = socialSecId;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getServiceUnit() {
		return serviceUnit;
	}

	public void setServiceUnit(String serviceUnit) {
		this.serviceUnit = serviceUnit;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getIdcardPhoto() {
		return idcardPhoto;
	}

	public void setIdcardPhoto(String idcardPhoto) {
		this.idcardPhoto = idcardPhoto;
	}

	public long getIdcardPhotoSize() {
		return idcardPhotoSize;
	}

	public void setIdcardPhotoSize(long idcardPhotoSize) {
		this.idcardPhotoSize = idcardPhotoSize;
	}

	public long getCertFormId() {
		return certFormId;
	}

	public void setCertFormId(long certFormId) {
		this.certFormId = certFormId;
	}

	public String getCapLocation() {
		return capLocation;
	}

	public void setCapLocation(String capLocation) {
		this.capLocation = capLocation;
	}

	public String getCertStatus() {
		return certStatus;
	}

	public void setCertStatus(String certStatus) {
		this.certStatus = certStatus;
	}

	public String getCertMessage() {
		return certMessage;
	}

	public void setCertMessage(String certMessage) {
		this.certMessage = certMessage;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
