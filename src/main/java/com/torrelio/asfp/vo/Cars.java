package com.torrelio.asfp.vo;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID, so adding fields keeps older serialized forms
 * readable.
 */
public class Cars implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id; //id
	private String driver; //司机姓名
	private String carNo; //车牌号码
	private String carLength; //车辆长度
	private String loadWeight; //承载质量
	private String carPhoto; //车辆照片
	private String driverPhone;
	private String carTypeName;  // 车辆类型名称
	private String carTypeCode;
	private String firstNoCode;   // 车牌前缀编码
	/**
	 * Not set by the constructor; it stays null until setDrivingLicensePhoto is called.
	 */
	private String[] drivingLicensePhoto; // 驾驶证照片
	
	
	/**
	 * @return the drivingLicensePhoto
	 */
	public String[] getDrivingLicensePhoto() {
		// Returns the stored array itself, not a copy.
		return drivingLicensePhoto;
	}
	/**
	 * @param drivingLicensePhoto the drivingLicensePhoto to set
	 */
	public void setDrivingLicensePhoto(String[] drivingLicensePhoto) {
		// Keeps a reference to the caller's array.
		this.drivingLicensePhoto = drivingLicensePhoto;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the driver
	 */
	public String getDriver() {
		return driver;
	}
	/**
	 * @param driver the driver to set
	 */
	public void setDriver(String driver) {
		this.driver = driver;
	}
	/**
	 * @return the carNo
	 */
	public String getCarNo() {
		return carNo;
	}
	/**
	 * @param carNo the carNo to set
	 */
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	/**
	 * @return the carLength
	 */
	public String getCarLength() {
		return carLength;
	}
	/**
	 * @param carLength the carLength to set
	 */
	public void setCarLength(String carLength) {
		this.carLength = carLength;
	}
	/**
	 * @return the loadWeight
	 */
	public String getLoadWeight() {
		return loadWeight;
	}
	/**
	 * @param loadWeight the loadWeight to set
	 */
	public void setLoadWeight(String loadWeight) {
		this.loadWeight = loadWeight;
	}
	/**
	 * @return the carPhoto
	 */
	public String getCarPhoto() {
		return carPhoto;
	}
	/**
	 * @param carPhoto the carPhoto to set
	 */
	public void setCarPhoto(String carPhoto) {
		this.carPhoto = carPhoto;
	}
	/**
	 * @return the driverPhone
	 */
	public String getDriverPhone() {
		return driverPhone;
	}
	/**
	 * @param driverPhone the driverPhone to set
	 */
	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}
	/**
	 * @return the carTypeName
	 */
	public String getCarTypeName() {
		return carTypeName;
	}
	/**
	 * @param carTypeName the carTypeName to set
	 */
	public void setCarTypeName(String carTypeName) {
		this.carTypeName = carTypeName;
	}
	/**
	 * @return the carTypeCode
	 */
	public String getCarTypeCode() {
		return carTypeCode;
	}
	/**
	 * @param carTypeCode the carTypeCode to set
	 */
	public void setCarTypeCode(String carTypeCode) {
		this.carTypeCode = carTypeCode;
	}
	/**
	 * @return the firstNoCode
	 */
	public String getFirstNoCode() {
		return firstNoCode;
	}
	/**
	 * @param firstNoCode the firstNoCode to set
	 */
	public void setFirstNoCode(String firstNoCode) {
		this.firstNoCode = firstNoCode;
	}
	
	/**
	 * Sets every field except drivingLicensePhoto.
	 */
	public Cars(String id, String driver, String carNo, String carLength,
			String loadWeight, String carPhoto, String driverPhone,
			String carTypeName, String carTypeCode, String firstNoCode) {
		super();
		this.id = id;
		this.driver = driver;
		this.carNo = carNo;
		this.carLength = carLength;
		this.loadWeight = loadWeight;
		this.carPhoto = carPhoto;
		this.driverPhone = driverPhone;
		this.carTypeName = carTypeName;
		this.carTypeCode = carTypeCode;
		this.firstNoCode = firstNoCode;
	}
	@Override
	public String toString() {
		// drivingLicensePhoto is left out of the output.
		return "Cars [id=" + id + ", driver=" + driver + ", carNo=" + carNo
				+ ", carLength=" + carLength + ", loadWeight=" + loadWeight
				+ ", carPhoto=" + carPhoto + ", driverPhone=" + driverPhone
				+ ", carTypeName=" + carTypeName + ", carTypeCode="
				+ carTypeCode + ", firstNoCode=" + firstNoCode + "]";
	}
	
	
	
}
