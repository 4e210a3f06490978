package com.huawei.crypto.provider;

/**
 * Constants for the SMS4 algorithm.
 */
interface SMS4Constants {

	/**
	 * Block size in bytes
	 */
	public static final int SMS4_BLOCK_SIZE = 16;
	
}
