/* Stand-in for the billing helper's result (see IabHelper): a billing response code. */
package app.zalsaro.com.util;

public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isFailure() {
        return response != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
