/* Stand-in for the Baidu native (feeds) SDK (not served here): called members only. Requests answer on the main thread; an empty placement id fails; an ad carries image URLs on the stand-in image host. */
package com.baidu.mobad.feeds;

public class RequestParameters {
	final int downloadAppConfirmPolicy;

	RequestParameters(int policy) {
		downloadAppConfirmPolicy = policy;
	}

	public static class Builder {
		private int policy;

		public Builder downloadAppConfirmPolicy(int policy) {
			this.policy = policy;
			return this;
		}

		public RequestParameters build() {
			return new RequestParameters(policy);
		}
	}
}
