/*
 * Pairs two int ids, one for a function's name and one for its image, both 0 until set.
 */
package com.talsara.datainfo;

public class UserFunctionItem {
	
	private int functionNameId; 
	private int functionImgId;
	
	public int getFunctionNameId() {
		return functionNameId;
	}
	public void setFunctionNameId(int functionNameId) {
		this.functionNameId = functionNameId;
	}
	public int getFunctionImgId() {
		return functionImgId;
	}
	public void setFunctionImgId(int functionImgId) {
		this.functionImgId = functionImgId;
	}
	

}
