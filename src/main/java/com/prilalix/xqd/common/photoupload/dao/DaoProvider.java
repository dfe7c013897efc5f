/*
 * Lazily builds one shared DaoProvider holding one ImgInfoDao and one ImgResultDao. The Context
 * from the first getInstance call is the one kept, and later ones are ignored.
 */
package com.prilalix.xqd.common.photoupload.dao;

import android.content.Context;

public class DaoProvider {

	private static DaoProvider instance = null;

	private ImgInfoDao imgInfoDao;
	private ImgResultDao imgResultDao;

	public static DaoProvider getInstance(Context context) {
		if (instance == null) {
			instance = new DaoProvider();
			instance.imgInfoDao = new ImgInfoDao(context);
			instance.imgResultDao = new ImgResultDao(context);
		}
		return instance;
	}

	public ImgInfoDao getImgInfoDao() {
		return imgInfoDao;
	}

	public ImgResultDao getImgResultDao() {
		return imgResultDao;
	}
	
}
