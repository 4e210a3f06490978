/*
 * Backs the SMS4 AlgorithmParameters service by handing every operation to a BlockCipherParamsCore
 * sized for the 16-byte SMS4 block.
 */
package com.huawei.crypto.provider;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public final class SMS4Parameters extends AlgorithmParametersSpi {

	/**
	 * Holds all parameter state; this class keeps none of its own.
	 */
	private BlockCipherParamsCore core;

	public SMS4Parameters() {
		core = new BlockCipherParamsCore(SMS4Constants.SMS4_BLOCK_SIZE);
	}

	protected void engineInit(AlgorithmParameterSpec paramSpec)
			throws InvalidParameterSpecException {
		core.init(paramSpec);
	}

	protected void engineInit(byte[] encoded) throws IOException {
		core.init(encoded);
	}

	protected void engineInit(byte[] encoded, String decodingMethod)
			throws IOException {
		core.init(encoded, decodingMethod);
	}

	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
			throws InvalidParameterSpecException {
		return core.getParameterSpec(paramSpec);
	}

	protected byte[] engineGetEncoded() throws IOException {
		return core.getEncoded();
	}

	protected byte[] engineGetEncoded(String encodingMethod) throws IOException {
		// The encodingMethod argument is not passed on, so every encoding request returns the same
		// bytes as engineGetEncoded().
		return core.getEncoded();
	}

	protected String engineToString() {
		return core.toString();
	}

}
