package javax.tv.service;

/**
 * Handle of an asynchronous service information request.
 */
public interface SIRequest {

    /**
     * Cancels the request.
     *
     * @return true if the request was canceled, false if it had already completed.
     */
    boolean cancel();
}
