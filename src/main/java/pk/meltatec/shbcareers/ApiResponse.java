/*
 * Holds the outcome of one server call (result code, API name, row count and server message),
 * which the request tasks read once the call is done.
 */
package pk.meltatec.shbcareers;

import android.content.Context;

/**
 * Fields start at 0 and empty; reset() restores exactly that state.
 */
public class ApiResponse {
	public Integer resultCode = 0;
	public String apiName = "";
	public Integer totalCount = 0;
	public String extraMessage = "";

	public ApiResponse(Context context) {
	}

	public void reset() {
		resultCode = 0;
		apiName = "";
		totalCount = 0;
		extraMessage = "";
	}
}
