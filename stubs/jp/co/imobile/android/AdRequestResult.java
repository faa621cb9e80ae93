// Stand-in for the i-mobile SDK: the outcome of a banner request.
package jp.co.imobile.android;

public class AdRequestResult {
	public enum Result {
		SUCCEED, SUCCEED_CLICK, NOT_DELIVERY_AD, NETWORK_ERROR, PARAMETER_ERROR
	}

	private final Result result;

	public AdRequestResult(Result result) {
		this.result = result;
	}

	public Result getResult() {
		return result;
	}
}
