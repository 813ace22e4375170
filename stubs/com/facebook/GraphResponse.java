// Stand-in for the Facebook SDK's GraphResponse (sign-in service, a stand-in here): a Graph API
// answer and its error, if any.
package com.facebook;

public final class GraphResponse {
    private final String error;

    GraphResponse(String error) {
        this.error = error;
    }

    /**
     * The SDK's getError gives a FacebookRequestError; this stub gives a message string.
     */
    public String getError() {
        return error;
    }
}
