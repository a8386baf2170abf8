/*
 * Contract a view implements to receive camera state changes.
 */
package com.quavovo.rtmplive.model;

public interface ILiveShowView {

	/**
	 * 更改摄像头状态
	 */
	public void changeCameraState(int changeCameraState);
	
}
