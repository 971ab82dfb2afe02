/*
 * Checks whether a cached file already exists on external storage by joining a Constants base path
 * with the given name and calling File.exists(); nothing is created or read.
 */
package com.welvatra.hx.common;

import java.io.File;

/**
 * 存储卡上的缓存文件
 */
public class FileCacheManager {

	/**
	 * 头像是否已缓存在 SAVE_IMAGE_PATH/HeadAvatar/ 下
	 */
	public static boolean getCacheAvatarExistsSdCard(String fileName) {
		return new File(Constants.SAVE_IMAGE_PATH + "HeadAvatar/" + fileName).exists();
	}

	/**
	 * 插件所需的 jquerymobile 目录是否已在 SAVE_PATH 下
	 */
	public static boolean getJqueryMobileExistsSdCard(String dirName) {
		return new File(Constants.SAVE_PATH + dirName).exists();
	}
}
