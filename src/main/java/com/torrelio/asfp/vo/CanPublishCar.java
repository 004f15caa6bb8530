package com.torrelio.asfp.vo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Serializable so it can be passed between screens in an Intent or Bundle.
 */
public class CanPublishCar implements Serializable{

	private String code;
	/**
	 * Cars the user may publish; may be null if the response omits it.
	 */
	private List<publishCar> publishCars;
	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * @return the publishCars
	 */
	public List<publishCar> getPublishCars() {
		return publishCars;
	}
	/**
	 * @param publishCars the publishCars to set
	 */
	public void setPublishCars(List<publishCar> publishCars) {
		this.publishCars = publishCars;
	}
	public CanPublishCar(String code, List<publishCar> publishCars) {
		super();
		this.code = code;
		this.publishCars = publishCars;
	}
	@Override
	public String toString() {
		return "CanPublishCar [code=" + code + ", publishCars=" + publishCars
				+ "]";
	}
	/**
	 * Static nested class, so it serializes without a reference to the outer object. It declares
	 * no serialVersionUID, so any change to its fields changes the default one.
	 */
	public static class publishCar implements Serializable{

		private String id;  //ID
		private String driver; //司机姓名
		private String carNo;  //车牌号码
		private String carLength; //车辆长度
		private String loadWeight; //承载质量   
		private String carPhoto;  //车辆照片
		private String driverPhone; //驾驶员电话
		private String carTypeName; // 车辆类型名称
		/**
		 * Photo ids are kept as an array; toString prints them with Arrays.toString so the
		 * contents show instead of the array reference.
		 */
		private String[] showCarPhotIds;
		private String carTypeCode; // 车辆类型编码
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
		 * @return the showCarPhotIds
		 */
		public String[] getShowCarPhotIds() {
			// Returns the same array, not a copy, so changes by the caller are seen here.
			return showCarPhotIds;
		}
		/**
		 * @param showCarPhotIds the showCarPhotIds to set
		 */
		public void setShowCarPhotIds(String[] showCarPhotIds) {
			// Stores the caller's array as given; later changes to it are reflected here.
			this.showCarPhotIds = showCarPhotIds;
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
		 * Takes every field, including the photo id array, which is stored as given.
		 */
		public publishCar(String id, String driver, String carNo,
				String carLength, String loadWeight, String carPhoto,
				String driverPhone, String carTypeName, String[] showCarPhotIds,
				String carTypeCode) {
			super();
			this.id = id;
			this.driver = driver;
			this.carNo = carNo;
			this.carLength = carLength;
			this.loadWeight = loadWeight;
			this.carPhoto = carPhoto;
			this.driverPhone = driverPhone;
			this.carTypeName = carTypeName;
			this.showCarPhotIds = showCarPhotIds;
			this.carTypeCode = carTypeCode;
		}
		@Override
		public String toString() {
			return "publishCar [id=" + id + ", driver=" + driver + ", carNo="
					+ carNo + ", carLength=" + carLength + ", loadWeight="
					+ loadWeight + ", carPhoto=" + carPhoto + ", driverPhone="
					+ driverPhone + ", carTypeName=" + carTypeName
					+ ", showCarPhotIds=" + Arrays.toString(showCarPhotIds)
					+ ", carTypeCode=" + carTypeCode + "]";
		}
		
		
	}
	
}
