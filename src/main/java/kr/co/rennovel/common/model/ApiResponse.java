/*
 * Holds a server reply's status code, message and body text, and decodes escaped line breaks in
 * the body when it is read.
 */
package kr.co.rennovel.common.model;

public class ApiResponse {
    private int status;
    private String message;
    private String body;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Rewrites the stored body on each call: the two characters backslash and r are dropped, and
     * backslash and n become a real line break, so a\r\nb sent with literal backslashes reads back
     * as a, a line break, b.
     */
    public String getBody() {
        if (body != null) {
            body = body.replace ("\\r", "");
            body = body.replace ("\\n", "\n");
        }
        return body;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setBody(String body) {
        this.body = body;
    }

}
