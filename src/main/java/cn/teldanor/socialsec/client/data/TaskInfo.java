/*
 * Plain holder filled by callers and read by HttpMultipartPost and the checks in Utils;
 * isTaksInfoValid needs only userEntity, an existing zip path and the MD5 to be set.
 */
package cn.teldanor.socialsec.client.data;

/**
 * One certification being saved or uploaded: the person, the captured files and the zip built
 * from them.
 */
public class TaskInfo {

	/**
	 * Supplies the upload's form fields; HttpMultipartPost reads from it without a null check, so
	 * it must be set before uploading.
	 */
	private EzidEntity userEntity;

	private String picPath;

	private String videoPath;

	private String zipFilePath;

	private String zipFileMd5;

	/**
	 * Kept as text, the same form in which MainPage reads zip_pack_size from the database.
	 */
	private String zipFileSize;

	private int status;

	public EzidEntity getUserEntity() {
		return userEntity;
	}

	public void setUserEntity(EzidEntity userEntity) {
		this.userEntity = userEntity;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getZipFilePath() {
		return zipFilePath;
	}

	public void setZipFilePath(String zipFilePath) {
		this.zipFilePath = zipFilePath;
	}

	public String getZipFileMd5() {
		return zipFileMd5;
	}

	public void setZipFileMd5(String zipFileMd5) {
		this.zipFileMd5 = zipFileMd5;
	}

	public String getZipFileSize() {
		return zipFileSize;
	}

	public void setZipFileSize(String zipFileSize) {
		this.zipFileSize = zipFileSize;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
