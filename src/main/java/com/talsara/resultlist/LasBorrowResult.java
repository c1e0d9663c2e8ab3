/*
 * Holds one reply about a reader's loans: an error code, the library unit the user belongs to, and
 * two lists, one of LasBorrowInfo and one of LasReserveInfo entries. Setters store the given
 * references as they are and getters return them, with nothing copied or checked.
 */
package com.talsara.resultlist;

import com.talsara.datainfo.LasBorrowInfo;
import com.talsara.datainfo.LasReserveInfo;

import java.util.List;

public class LasBorrowResult {
	private String errorCode;// 错误代号
	private String userLibrary;// 当前用户所属的图书馆单位
	private List<LasBorrowInfo> lasBorrowInfo;// 读者借阅信息
	private List<LasReserveInfo> lasReserveInfo;// 读者预约信息

	public String getUserLibrary() {
		return userLibrary;
	}

	public void setUserLibrary(String userLibrary) {
		this.userLibrary = userLibrary;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<LasBorrowInfo> getLasBorrowInfo() {
		return lasBorrowInfo;
	}

	public void setLasBorrowInfo(List<LasBorrowInfo> lasBorrowInfo) {
		this.lasBorrowInfo = lasBorrowInfo;
	}

	public List<LasReserveInfo> getLasReserveInfo() {
		return lasReserveInfo;
	}

	public void setLasReserveInfo(List<LasReserveInfo> lasReserveInfo) {
		this.lasReserveInfo = lasReserveInfo;
	}

}
